/*
 * Five outcomes of a cheque transfer, carried by SayadTransferResponseBean. toString gives each
 * outcome a Persian sentence for display, while name() gives the stable identifier.
 */
package com.ellevio.mobilebankansar.model;

public enum SayadTransferEnum  {
   COMPLETED,
   REGISTERED_AND_WAITING,
   CONFIRMED_AND_WAITING,
   CONFIRMED_BY_ALL,
   CANCELED;

    @Override
    public String toString() {
        switch (this) {
            case COMPLETED: return "به پایان رسیده است.";
            case REGISTERED_AND_WAITING: return "ثبت شده و در انتظار تایید سایر افراد می باشد.";
            case CONFIRMED_AND_WAITING: return "ثبت و تایید شده است و در انتظار سایر افراد می باشد.";
            case CONFIRMED_BY_ALL: return "توسط همه برای انتقال تایید شده است.";
            case CANCELED: return "لغو شده و نیازمند شروع فرآیند انتقال جدید می باشد.";
            // Reached only by a constant added without a case, producing an empty label.
            default: return "";
        }
    }
}
