/*
 * Carries no data; VipFootViewBinder renders each instance from layout_vip_pay_footer.
 */
package com.ls2022.oldphotos.util.entity;

public class VipFootEntity {
}
