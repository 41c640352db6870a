/*
 * Plain holder for one order, with only getters and setters and no checks. Text values are
 * strings, including the amount and the order time, while the refund, status, type and pay-status
 * codes are ints. Since fastjson derives keys from getter names, renaming a getter changes the
 * written key.
 */
package com.belvolio.bean;

/**
 * 我的订单中的一条订单(fastjson 按 getter 写出与订单列表相同的键)
 * 
 */
public class OrderBean {

	private String order_id;// 订单id
	private String order_sn;// 订单号
	private String order_status_str;// 订单状态文字
	private String add_time;// 下单时间
	private String order_extent_info;// 课程名称
	/**
	 * Kept as text, so any arithmetic on the total must parse it first.
	 */
	private String order_amount;// 订单总价
	private String goods_sku;// 商品图片
	private String pointstr;// 上课地址
	/**
	 * Only the value 1 has a documented meaning here, namely that a refund can be requested.
	 */
	private int isrebackpay;// 1 可申请退款
	private int order_status;// 订单状态
	private int order_type;// 订单类型
	private int pay_status;// 支付状态

	public String getOrder_id() {
		return order_id;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public String getOrder_status_str() {
		return order_status_str;
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getOrder_extent_info() {
		return order_extent_info;
	}
	public String getOrder_amount() {
		return order_amount;
	}
	public String getGoods_sku() {
		return goods_sku;
	}
	public String getPointstr() {
		return pointstr;
	}
	/**
	 * The getter name yields the key "isrebackpay", matching the field.
	 */
	public int getIsrebackpay() {
		return isrebackpay;
	}
	public int getOrder_status() {
		return order_status;
	}
	public int getOrder_type() {
		return order_type;
	}
	public int getPay_status() {
		return pay_status;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public void setOrder_status_str(String order_status_str) {
		this.order_status_str = order_status_str;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public void setOrder_extent_info(String order_extent_info) {
		this.order_extent_info = order_extent_info;
	}
	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}
	public void setGoods_sku(String goods_sku) {
		this.goods_sku = goods_sku;
	}
	public void setPointstr(String pointstr) {
		this.pointstr = pointstr;
	}
	public void setIsrebackpay(int isrebackpay) {
		this.isrebackpay = isrebackpay;
	}
	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}
	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}
	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

}
