/*
 * Carries no data; VipHeadViewBinder fills each instance's row from stored preferences.
 */
package com.ls2022.oldphotos.util.entity;

public class VipHeadEntity {
}
