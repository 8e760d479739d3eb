package com.nordaren.utils.async;
