package com.tellelin.android.soap.service;
