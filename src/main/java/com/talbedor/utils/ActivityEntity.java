/*
 * Plain data holder for one order-like activity, with amounts, address, patient, doctor and
 * customer details kept as strings. Many values are paired with an Is...Updated flag that marks
 * whether that value changed. It also holds seven numbered option values with their own flags.
 */
package com.talbedor.utils;

import java.util.List;

public class ActivityEntity {
    public String ActivityType;
    public String UserGuid;
    public String CreatedOn;
    /**
     * Unlike its neighbours, this list is package-private, so only classes in com.talbedor.utils
     * can read or set it directly.
     */
    List<OrderItems> OrderItems;
    public String OrderSubTotal;
    public String OrdeTotal;
    public String DeliveryFee;
    public String ServiceCharge;
    public String PackageCharge;
    public String PharmacyPincode;
    public String TotalAddress;
    public String OrderItemString;
    public String OrderItemList;
    public String Note;
    public String PrescriptionUrl;
    public String BillRequired;
    public String PatientName;
    public String CustomerId;
    public String CustomerName;
    public String CustomerPhoneNumber;
    public String DeviceType;
    public String OrderId;
    public String PictureId;

    public String ImageName;
    /**
     * These flags default to false, and most name the value they track, for example
     * IsOrdeTotalUpdated with OrdeTotal.
     */
    public boolean IsBillrequiredUpdated;
    public boolean IsPatientNameUpdated;
    public boolean IsOrdeTotalUpdated;
    public boolean IsServiceFeeUpdated;
    public boolean IsDeliveryFeeUpdated;
    public boolean IsPackageChargeUpdated;
    public boolean IsOrderItemListUpdated;
    public boolean IsOrderItemStringUpdated;
    public boolean IsActivityPersistanceRequired;


    public boolean HasPrescription;


    /**
     * Seven numbered int slots that default to 0, each matched by an IsOptionNValueUpdated flag
     * below.
     */
    public int Option1Value;
    public int Option2Value;
    public int Option3Value;
    public int Option4Value;
    public int Option5Value;
    public int Option6Value;
    public int Option7Value;

    public boolean IsOption1ValueUpdated;
    public boolean IsOption2ValueUpdated;
    public boolean IsOption3ValueUpdated;
    public boolean IsOption4ValueUpdated;
    public boolean IsOption5ValueUpdated;
    public boolean IsOption6ValueUpdated;
    public boolean IsOption7ValueUpdated;

    public boolean IsDoctorNameUpdated;
    public String DoctorName;

    public String DiscountDetails;
    /**
     * Structured coupon model kept beside the string forms of the discount.
     */
    public com.talbedor.Models.CouponCodeEntity DiscountDetailModel;
    public String OrderDiscount;
    public String CouponDiscountDetails;




}
