package com.ls2022.oldphotos.util.entity;

/**
 * 加载中
 */
public class LoadingBean {
}
