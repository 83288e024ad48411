/*
 * Holds one order's address, total, timestamps, payment and shipping fields as sent by the server,
 * with the ordered items kept in goods as ShoppingBag entries.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**订单*/
public class ListOrder implements Serializable {
    public String address;///地址
    public String error;
    public String total;///总价
    public String closedt;
    public String deliverydt;
    public String confirmdt;
    public String builddt;

    public int orderid;///订单ID
    public String ordernumber;///订单号
    /**订单状态*/
    public int state;

    public String remark;///留言
    public int paymenttype;
    /**支付付款时间*/
    public String paymentdt;
    public String name;///收货人
    public String phone;///电话
    public String expressnumber;///快递单号
    public String expresscompany;///快递公司
    /**
     * Starts as an empty list, so an order without items can be iterated directly.
     */
    public List<ShoppingBag> goods = new ArrayList<ShoppingBag>();
    public ListOrder() {
        super();
    }

}
