/*
 * Holds one vehicle record: plate number, GPS text, status and serial number, plus a device model
 * made of a channel count and up to four channel names. The record is Serializable, so it can be
 * passed between activities. The constructor fills the model part with defaults: device "UNKNOWN",
 * two channels, two preset camera labels, and empty third and fourth names. These defaults stay
 * until set_model replaces them.
 */
package com.ixderia.gsyncloud;

import java.io.Serializable;

/**
 * Container for data types shared between activities.
 */
public interface ArrayAdapters {
	final class CarInfo implements Serializable
	{
		public static final long serialVersionUID = 8216940409029362298L; // this value must match for serialize & deserialize
		private String plate_num;
		private String car_gps;		//gps info
		private String car_status;
		private String sn;

		private String device_name;
		private int max_ch;
		private String name1;
		private String name2;
		private String name3;
		private String name4;


		public CarInfo(String plate_num, String car_gps, String car_status, String sn)
		{
			this.plate_num = plate_num;
			this.car_gps = car_gps;
			this.car_status = car_status;
			this.sn = sn;
			this.device_name = "UNKNOWN";
			this.max_ch = 2;
			this.name1 = "전방 카메라";
			this.name2 = "후방 카메라";
			this.name3 = "";
			this.name4 = "";
		}

		public String get_plate_num() {
			return plate_num;
		}

		public String get_car_gps() {
			return car_gps;
		}

		public String get_car_status() {
			return car_status;
		}

		public String get_sn() {
			return sn;
		}

		/**
		 * Replaces all six model values in one call. Nothing links max_ch to the names, so a call
		 * with max_ch 4 keeps whatever name3 and name4 it is given, even empty strings.
		 */
		public void set_model(String device_name, int max_ch, String name1, String name2, String name3, String name4) {
			this.device_name = device_name;
			this.max_ch = max_ch;
			this.name1 = name1;
			this.name2 = name2;
			this.name3 = name3;
			this.name4 = name4;
		}

		public int get_max_ch() {
			return max_ch;
		}

		public String get_name1() {
			return name1;
		}

		public String get_name2() {
			return name2;
		}

		public String get_name3() {
			return name3;
		}

		public String get_name4() {
			return name4;
		}
	}
}
