package com.nordaren.utils.FileDownloader;
