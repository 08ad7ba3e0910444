/*
 * Carries no data; LoadingEndViewBinder renders each instance from item_loading_end.
 */
package com.ls2022.oldphotos.util.entity;

public class LoadingEndBean {
}
