/*
 * Holds one product's details as strings, filled from a JSON object whose "Good…" keys map onto
 * shorter field names, or copied field by field from another item. Getters and setters pass values
 * through without conversion, so prices and counts stay text.
 */
package com.ralvario.modle;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItem {
	/** * 商品ID */
	private String id;
	/** * 商品名称 */
	private String name;
	/** * 商品价格 */
	private String price;
	/** * 商品备注 */
	private String remark;
	/** * 商品评论数 */
	private String commentNum;
	/** * 商品图片URL */
	private String imgUrl;
	private String source;
	private String seller;
	private String star;
	private String comment;
	private String url;
	private String property;
	private String favoriteNum;
	
	/**
	 * Every field is a String, so this copy shares nothing that can be changed with the source.
	 */
	public ProductItem(ProductItem item) {
		this.id = item.id;
		this.name = item.name;
		this.price = item.price;
		this.remark = item.remark;
		this.commentNum = item.commentNum;
		this.imgUrl = item.imgUrl;
		this.source = item.source;
		this.seller = item.seller;
		this.star = item.star;
		this.comment = item.comment;
		this.url = item.url;
		this.property = item.property;
		this.favoriteNum = item.favoriteNum;
	}

	public ProductItem(JSONObject obj) {
		try {
			// Key names differ from field names: "GoodImageUrl" fills imgUrl, "GoodRemark" fills
			// remark and "GoodCommentNum" fills commentNum. A missing key throws JSONException,
			// caught below, which leaves that field and all later ones null; favoriteNum is read
			// last.
			this.id = obj.getString("GoodId");
			this.name = obj.getString("GoodName");
			this.price = obj.getString("GoodPrice");
			this.remark = obj.getString("GoodRemark");
			this.commentNum = obj.getString("GoodCommentNum");
			this.imgUrl = obj.getString("GoodImageUrl");
			this.source = obj.getString("GoodSource");
			this.seller = obj.getString("GoodSeller");
			this.star = obj.getString("GoodStar");
			this.comment = obj.getString("GoodComment");
			this.url = obj.getString("GoodUrl");
			this.property = obj.getString("GoodProperty");
			this.favoriteNum = obj.getString("FavoriteNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * From here on the accessor names carry a "Good" prefix that the fields lack. Setters store
	 * any value unchecked, null included.
	 */
	public void setGoodSource(String source){
		this.source = source;
	}
	public String getGoodSource(){
		return source;
	}
	public void setGoodSeller(String seller){
		this.seller = seller;
	}
	public String getGoodSeller(){
		return seller;
	}
	public void setGoodStar(String star){
		this.star=star;
	}
	public String getGoodStar(){	
		return star;
	}
	public void setGoodComment(String comment){
		this.comment=comment;
	}
	public String getGoodComment(){	
		return comment;
	}
	public void setGoodUrl(String url){
		this.url=url;
	}
	public String getGoodUrl(){	
		return url;
	}
	public void setGoodProperty(String property){
		this.property =property;
	}
	public String getGoodProperty(){	
		return property;
	}
	
	public void setFavoriteNum(String favoriteNum){
		this.favoriteNum =favoriteNum;
	}
	public String getFavoriteNum(){	
		return favoriteNum;
	}
}
