package com.elnodor.one.screen.ad;

//广告关闭事件
public class ADCloseEvent {
}
