/*
 * Subclass of UpdateDialog that adds nothing and behaves exactly like it.
 */
package com.dorbelia.tma.goodsfd.ui;

public class UpdateDialogss extends UpdateDialog {
}
