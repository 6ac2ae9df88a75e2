/*
 * Serializable holder for one order: the goods, a count kept as a string, the chosen circles as
 * HSPickInfo entries, and the total as an int that defaults to 0.
 */
package com.lantaria.magpie.ishop;

import com.lantaria.magpie.HSPickInfo;

import java.io.Serializable;
import java.util.List;

public class Orders implements Serializable{
	private GoodsInfo goods = null;
	private String goods_num = null;
	private List<HSPickInfo> circle_list = null;
	
	private int sum_money = 0;
	
	public GoodsInfo getGoods() {
		return goods;
	}
	public void setGoods(GoodsInfo goods) {
		this.goods = goods;
	}
	public String getGoods_num() {
		return goods_num;
	}
	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
	public List<HSPickInfo> getCircle_list() {
		return circle_list;
	}
	public void setCircle_list(List<HSPickInfo> circle_list) {
		this.circle_list = circle_list;
	}
	public int getSum_money() {
		return sum_money;
	}
	public void setSum_money(int sum_money) {
		this.sum_money = sum_money;
	}
	
}
