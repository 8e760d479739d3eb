package com.un.componentax;

public final class R {
    private R() {}

    public static final class anim {
        public static int translate_enter_from_left = 2130772091;
        public static int translate_exit_to_left = 2130772092;

        private anim() {}
    }

    public static final class attr {
        public static int cardBackgroundColor = 2130903250;
        public static int cardCornerRadius = 2130903251;
        public static int cardElevation = 2130903252;
        public static int cardMaxElevation = 2130903254;
        public static int cardPreventCornerOverlap = 2130903255;
        public static int cardUseCompatPadding = 2130903256;
        public static int cardViewStyle = 2130903257;
        public static int contentPadding = 2130903451;
        public static int contentPaddingBottom = 2130903452;
        public static int contentPaddingLeft = 2130903454;
        public static int contentPaddingRight = 2130903455;
        public static int contentPaddingTop = 2130903457;
        public static int qrcv_animTime = 2130904334;
        public static int qrcv_barCodeTipText = 2130904335;
        public static int qrcv_barcodeRectHeight = 2130904336;
        public static int qrcv_borderColor = 2130904337;
        public static int qrcv_borderSize = 2130904338;
        public static int qrcv_cornerColor = 2130904339;
        public static int qrcv_cornerDisplayType = 2130904340;
        public static int qrcv_cornerLength = 2130904341;
        public static int qrcv_cornerSize = 2130904342;
        public static int qrcv_customGridScanLineDrawable = 2130904343;
        public static int qrcv_customScanLineDrawable = 2130904344;
        public static int qrcv_isAutoZoom = 2130904345;
        public static int qrcv_isBarcode = 2130904346;
        public static int qrcv_isOnlyDecodeScanBoxArea = 2130904348;
        public static int qrcv_isScanLineReverse = 2130904349;
        public static int qrcv_isShowDefaultGridScanLineDrawable = 2130904350;
        public static int qrcv_isShowDefaultScanLineDrawable = 2130904351;
        public static int qrcv_isShowLocationPoint = 2130904352;
        public static int qrcv_isShowTipBackground = 2130904353;
        public static int qrcv_isShowTipTextAsSingleLine = 2130904354;
        public static int qrcv_isTipTextBelowRect = 2130904355;
        public static int qrcv_maskColor = 2130904356;
        public static int qrcv_qrCodeTipText = 2130904357;
        public static int qrcv_rectWidth = 2130904358;
        public static int qrcv_scanLineColor = 2130904359;
        public static int qrcv_scanLineMargin = 2130904360;
        public static int qrcv_scanLineSize = 2130904361;
        public static int qrcv_tipBackgroundColor = 2130904362;
        public static int qrcv_tipTextColor = 2130904363;
        public static int qrcv_tipTextMargin = 2130904364;
        public static int qrcv_tipTextSize = 2130904365;
        public static int qrcv_toolbarHeight = 2130904366;
        public static int qrcv_topOffset = 2130904367;
        public static int qrcv_verticalBias = 2130904368;

        private attr() {}
    }

    public static final class color {
        public static int cardview_dark_background = 2131034189;
        public static int cardview_light_background = 2131034190;
        public static int cardview_shadow_end_color = 2131034191;
        public static int cardview_shadow_start_color = 2131034192;

        private color() {}
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131099776;
        public static int cardview_default_elevation = 2131099777;
        public static int cardview_default_radius = 2131099778;

        private dimen() {}
    }

    public static final class drawable {
        public static int shape_round = 2131166660;

        private drawable() {}
    }

    public static final class id {
        public static int center = 2131231537;
        public static int inside = 2131231972;
        public static int vAll = 2131234463;
        public static int vText = 2131234685;

        private id() {}
    }

    public static final class layout {
        public static int layout_toast = 2131428006;

        private layout() {}
    }

    public static final class style {
        public static int Base_CardView = 2131820565;
        public static int CardView = 2131820850;

        private style() {}
    }

    public static final class styleable {
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;
        public static int QRCodeView_qrcv_animTime = 0;
        public static int QRCodeView_qrcv_barCodeTipText = 1;
        public static int QRCodeView_qrcv_barcodeRectHeight = 2;
        public static int QRCodeView_qrcv_borderColor = 3;
        public static int QRCodeView_qrcv_borderSize = 4;
        public static int QRCodeView_qrcv_cornerColor = 5;
        public static int QRCodeView_qrcv_cornerDisplayType = 6;
        public static int QRCodeView_qrcv_cornerLength = 7;
        public static int QRCodeView_qrcv_cornerSize = 8;
        public static int QRCodeView_qrcv_customGridScanLineDrawable = 9;
        public static int QRCodeView_qrcv_customScanLineDrawable = 10;
        public static int QRCodeView_qrcv_isAutoZoom = 11;
        public static int QRCodeView_qrcv_isBarcode = 12;
        public static int QRCodeView_qrcv_isCenterVertical = 13;
        public static int QRCodeView_qrcv_isOnlyDecodeScanBoxArea = 14;
        public static int QRCodeView_qrcv_isScanLineReverse = 15;
        public static int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 16;
        public static int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 17;
        public static int QRCodeView_qrcv_isShowLocationPoint = 18;
        public static int QRCodeView_qrcv_isShowTipBackground = 19;
        public static int QRCodeView_qrcv_isShowTipTextAsSingleLine = 20;
        public static int QRCodeView_qrcv_isTipTextBelowRect = 21;
        public static int QRCodeView_qrcv_maskColor = 22;
        public static int QRCodeView_qrcv_qrCodeTipText = 23;
        public static int QRCodeView_qrcv_rectWidth = 24;
        public static int QRCodeView_qrcv_scanLineColor = 25;
        public static int QRCodeView_qrcv_scanLineMargin = 26;
        public static int QRCodeView_qrcv_scanLineSize = 27;
        public static int QRCodeView_qrcv_tipBackgroundColor = 28;
        public static int QRCodeView_qrcv_tipTextColor = 29;
        public static int QRCodeView_qrcv_tipTextMargin = 30;
        public static int QRCodeView_qrcv_tipTextSize = 31;
        public static int QRCodeView_qrcv_toolbarHeight = 32;
        public static int QRCodeView_qrcv_topOffset = 33;
        public static int QRCodeView_qrcv_verticalBias = 34;
        public static int[] CardView = {16843071, 16843072, 2130903250, 2130903251, 2130903252, 2130903254, 2130903255, 2130903256, 2130903451, 2130903452, 2130903454, 2130903455, 2130903457};
        public static int[] QRCodeView = {2130904334, 2130904335, 2130904336, 2130904337, 2130904338, 2130904339, 2130904340, 2130904341, 2130904342, 2130904343, 2130904344, 2130904345, 2130904346, 2130904347, 2130904348, 2130904349, 2130904350, 2130904351, 2130904352, 2130904353, 2130904354, 2130904355, 2130904356, 2130904357, 2130904358, 2130904359, 2130904360, 2130904361, 2130904362, 2130904363, 2130904364, 2130904365, 2130904366, 2130904367, 2130904368};

        private styleable() {}
    }
}
