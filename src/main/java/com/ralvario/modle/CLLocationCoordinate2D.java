package com.ralvario.modle;

/**
 * Latitude and longitude are boxed Doubles, so null marks a value that has not been set.
 */
public class CLLocationCoordinate2D {
	public Double latitude;
	public Double longitude;
	
	public CLLocationCoordinate2D(){
		
	}
	
	/**
	 * 构造器
	 * @param _latitude    维度参数
	 * @param _longitude   经度参数
	 */
	public CLLocationCoordinate2D(Double _latitude,Double _longitude){
		latitude = _latitude;
		longitude= _longitude;
	}
	
	/**
	 * 判断是否是有用的坐标,参数不为空说明有用
	 */
	public Boolean CLLocationCoordinate2DIsValid(CLLocationCoordinate2D coord){
		// True only when the given coordinate's latitude and longitude are both non-null.
		if(coord.latitude != null && coord.longitude != null)
			return true;
		else
		return false;
	}

	/**
	 * 构造地理坐标参数
	 * @param _latitude   传入维度
	 * @param _longitude  传入经度
	 * @return   返回新对象，本方法应该考虑为static
	 */
	public CLLocationCoordinate2D CLLocationCoordinate2DMake(Double _latitude,Double _longitude){
		// Builds a new object and leaves the receiver unchanged.
		CLLocationCoordinate2D location = new CLLocationCoordinate2D();
		location.latitude = _latitude;
		location.longitude= _longitude;
		return location;
	}
}
