package com.elnodor.one.screen.ad;

//广告弹窗关闭事件
public class ADDialogCloseEvent {
}
