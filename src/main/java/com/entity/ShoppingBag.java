/*
 * One cart or order line: product and cart ids, title, images, count, price, refund state and
 * chosen attributes, with allcount giving the stock used for the check noted below.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*******购物车*************/

public class ShoppingBag implements Serializable {

    public int goodid;///商品id
    public int cartid;///购物车id
    public String title;
    public String img;
    public String simg;

    public String ordergoodid;
    public int count;///商品数量
    public String price;///商品价格

    public String cstate;///退款状态
    public String ishave;
    public String error;
    ///用于判断该商品是否有库存
    ///如果无库存==0
    public int allcount;

    public String total;///金额

    /***屬性**/
    public String portattr;
    /***屬性描述***/
    public List<String> prop = new ArrayList<>();


    public ShoppingBag() {
        super();
    }
}
