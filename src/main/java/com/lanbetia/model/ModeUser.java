/*
 * Holds one member profile that serves two roles: a response object inheriting ModeError, and an
 * ORMLite table row. Only fields marked @DatabaseField become columns; the rest, such as age,
 * city, the status flags and every list, exist only in memory and come back at their Java defaults
 * when a row is reloaded. The id column is generated on insert. Several boolean fields are
 * reachable through both primitive is/set accessors and Boolean get/set accessors, and toString
 * prints a chosen subset of profile and preference fields.
 */
package com.lanbetia.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.LinkedList;

/**
 * ORMLite builds rows through a no-argument constructor; none is declared, so the implicit default
 * constructor serves, and adding a constructor with parameters would require declaring a no-arg
 * one as well.
 */
public class ModeUser extends ModeError {
	/**
	 * Generated by ORMLite when the row is created; before that it holds the int default 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String login_name;
	/**
	 * Persisted as a String column like the other annotated fields; toString leaves it out, as it
	 * does uid, sid and login_name.
	 */
	@DatabaseField
	private String password;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String birthday;
	private String age;
	private String city;
	private String qq;
	@DatabaseField
	private String height;
	@DatabaseField
	private String weight;
	@DatabaseField
	private String blood_type;
	@DatabaseField
	private String education;
	@DatabaseField
	private String occupation;
	@DatabaseField
	private String house;
	@DatabaseField
	private String car;
	@DatabaseField
	private String income;
	@DatabaseField
	private String marriage;
	@DatabaseField
	private String will_child;
	@DatabaseField
	private String will_long_distance;
	@DatabaseField
	private String will_parent;

	@DatabaseField
	private String will_premarital_sex;
	/**
	 * Not persisted; reads 0 until set.
	 */
	private int total_albums;
	@DatabaseField
	private String love_type;
	/**
	 * Not persisted, so it reverts to false after a reload.
	 */
	private boolean crop_photo;
	@DatabaseField
	private String charm_position;
	@DatabaseField
	private String interests;
	@DatabaseField
	private String personalities;

	/**
	 * Stored as an int column; setSex accepts any value without a range check, and an unset value
	 * reads 0.
	 */
	@DatabaseField
	private int sex;

	private String constellation;

	@DatabaseField
	private String monologue;
	@DatabaseField
	private String avatar;

	/**
	 * mobile_auth_status, idcard_auth_status and allow_mobile_show are primitives and so are never
	 * null, but they are also exposed through Boolean setters that throw NullPointerException on
	 * null when unboxing.
	 */
	private boolean mobile_auth_status;

	private boolean idcard_auth_status;

	private boolean allow_mobile_show;

	@DatabaseField
	private String sid;

	/**
	 * Kept as an int and read through isOnline_status; not persisted.
	 */
	private int online_status;

	/**
	 * The re_ preference fields, including the min/max height and age bounds further down, are
	 * stored as Strings, so any numeric comparison requires parsing them first.
	 */
	@DatabaseField
	private String re_education;
	@DatabaseField
	private String re_income;

	/**
	 * mobile, distance and province are not persisted; only re_province, below, is stored.
	 */
	private String mobile;

	private String distance;

	private String province;

	@DatabaseField
	private String re_province;
	@DatabaseField
	private String re_min_height;
	@DatabaseField
	private String re_max_height;
	@DatabaseField
	private String re_min_age;
	@DatabaseField
	private String re_max_age;
	@DatabaseField
	private String re_city;

	/**
	 * client_version and android_version are stored columns, so they persist with the row.
	 */
	@DatabaseField
	private String client_version;

	@DatabaseField
	private String android_version;

	/**
	 * questions and answers share one element type and neither is persisted; both stay null until
	 * their setters run.
	 */
	private LinkedList<ModeUserRegisterQuestion> questions;
	private LinkedList<ModeUserRegisterQuestion> answers;

	/**
	 * has_ring, has_avatar and the membership flags below are not persisted and default to false.
	 */
	private boolean has_ring;
	private boolean has_avatar;

	/** 是否是包月用户*/
	private boolean monthly;
	/** 是否是车友会用户*/
	private boolean car_member;
	/** 是否是钻石用户*/
	private boolean diamond_member;
	/** 是否是vip用户*/
	private boolean vip;
	private boolean not_avatar_dialog;
	private int total_visitors;
	/**
	 * Package-private rather than private, so other classes in this package can read or write it
	 * without the accessors; starts at 0 and is not persisted.
	 */
	int integrity = 0;
	private int honest;
	private int money;
	/**
	 * Both lists are null until set and are not persisted.
	 */
	private LinkedList<ModeGuest> visitors;
	private LinkedList<ModeAlbumPhoto> albums;

	/**
	 * Unlike avatar, not persisted, so it is null after a reload.
	 */
	private String big_avatar;

	private String advs_top;

	public boolean isIdcard_auth_status() {
		return idcard_auth_status;
	}

	public void setIdcard_auth_status(boolean idcard_auth_status) {
		this.idcard_auth_status = idcard_auth_status;
	}

	/** 是否能进行身份验证*/
	private boolean can_idcard_auth;
	/** 是否能发私信*/
	private boolean can_message;

	public boolean isCan_idcard_auth() {
		return can_idcard_auth;
	}

	public void setCan_idcard_auth(boolean can_idcard_auth) {
		this.can_idcard_auth = can_idcard_auth;
	}

	public void setMobile_auth_status(boolean mobile_auth_status) {
		this.mobile_auth_status = mobile_auth_status;
	}

	public boolean isCrop_photo() {
		return crop_photo;
	}

	public void setCrop_photo(boolean crop_photo) {
		this.crop_photo = crop_photo;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMonologue() {
		return monologue;
	}

	public void setMonologue(String monologue) {
		this.monologue = monologue;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	/**
	 * Returns the primitive field autoboxed, so the result is never null.
	 */
	public Boolean getMobile_auth_status() {
		return mobile_auth_status;
	}

	/**
	 * Overloads the primitive setter above: a boolean argument binds there, a Boolean argument
	 * binds here, and a null argument throws NullPointerException on unboxing.
	 */
	public void setMobile_auth_status(Boolean mobile_auth_status) {
		this.mobile_auth_status = mobile_auth_status;
	}

	/**
	 * Boolean accessors for the same field as isIdcard_auth_status and setIdcard_auth_status; the
	 * setter unboxes, so null throws.
	 */
	public Boolean getidCard_auth_status() {
		return idcard_auth_status;
	}

	public void setidCard_auth_status(Boolean idcard_auth_status) {
		this.idcard_auth_status = idcard_auth_status;
	}

	/**
	 * The diamond, car and monthly accessors wrap primitive fields: getters never return null, and
	 * setters throw NullPointerException when passed null.
	 */
	public Boolean getDiamond_member() {
		return diamond_member;
	}

	public void setDiamond_member(Boolean diamond_member) {
		this.diamond_member = diamond_member;
	}

	public Boolean getCar_member() {
		return car_member;
	}

	public void setCar_member(Boolean car_member) {
		this.car_member = car_member;
	}

	public Boolean getMonthly() {
		return monthly;
	}

	public void setMonthly(Boolean monthly) {
		this.monthly = monthly;
	}

	public int getIntegrity() {
		return integrity;
	}

	public void setIntegrity(int integrity) {
		this.integrity = integrity;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String _login_name) {
		this.login_name = _login_name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBlood_type() {
		return blood_type;
	}

	public void setBlood_type(String blood_type) {
		this.blood_type = blood_type;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getOccupation() {
		return occupation;
	}

	public void getOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getWill_child() {
		return will_child;
	}

	public void setWill_child(String will_child) {
		this.will_child = will_child;
	}

	public String getWill_long_distance() {
		return will_long_distance;
	}

	public void setWill_long_distance(String will_long_distance) {
		this.will_long_distance = will_long_distance;
	}

	public String getLove_type() {
		return love_type;
	}

	public void setLove_type(String love_type) {
		this.love_type = love_type;
	}

	public String getWill_premarital_sex() {
		return will_premarital_sex;
	}

	public void setWill_premarital_sex(String will_premarital_sex) {
		this.will_premarital_sex = will_premarital_sex;
	}

	public String getWill_parent() {
		return will_parent;
	}

	public void setWill_parent(String will_parent) {
		this.will_parent = will_parent;
	}

	public String getCharm_position() {
		return charm_position;
	}

	public void setCharm_position(String charm_position) {
		this.charm_position = charm_position;
	}

	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}

	public String getAndroid_version() {
		return android_version;
	}

	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this object.
	 */
	public LinkedList<ModeGuest> getVisitors() {
		return visitors;
	}

	public void setVisitors(LinkedList<ModeGuest> visitors) {
		this.visitors = visitors;
	}

	public int getHonest() {
		return honest;
	}

	public void setHonest(int honest) {
		this.honest = honest;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	/**
	 * Assigns occupation, the same field that the one-argument getOccupation overload writes.
	 */
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	/**
	 * Same Boolean wrapping as the other flag accessors: the getter never returns null, and a null
	 * argument to the setter throws.
	 */
	public Boolean getAllow_mobile_show() {
		return allow_mobile_show;
	}

	public void setAllow_mobile_show(Boolean allow_mobile_show) {
		this.allow_mobile_show = allow_mobile_show;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public int getTotal_albums() {
		return total_albums;
	}

	public void setTotal_albums(int total_albums) {
		this.total_albums = total_albums;
	}

	/**
	 * Returns the live album list, which is null until setAlbums runs.
	 */
	public LinkedList<ModeAlbumPhoto> getAlbums() {
		return albums;
	}

	public void setAlbums(LinkedList<ModeAlbumPhoto> albums) {
		this.albums = albums;
	}

	/**
	 * Returns the raw int status despite the is prefix; callers compare the number themselves.
	 */
	public int isOnline_status() {
		return online_status;
	}

	public void setOnline_status(int online_status) {
		this.online_status = online_status;
	}

	public String getRe_education() {
		return re_education;
	}

	public void setRe_education(String re_education) {
		this.re_education = re_education;
	}

	public String getRe_income() {
		return re_income;
	}

	public void setRe_income(String re_income) {
		this.re_income = re_income;
	}

	public String getRe_province() {
		return re_province;
	}

	public void setRe_province(String re_province) {
		this.re_province = re_province;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	/**
	 * The height bounds are separate Strings; nothing here checks that the minimum does not exceed
	 * the maximum.
	 */
	public String getRe_min_height() {
		return re_min_height;
	}

	public void setRe_min_height(String re_min_height) {
		this.re_min_height = re_min_height;
	}

	public String getRe_max_height() {
		return re_max_height;
	}

	public void setRe_max_height(String re_max_height) {
		this.re_max_height = re_max_height;
	}

	public String getRe_min_age() {
		return re_min_age;
	}

	public void setRe_min_age(String re_min_age) {
		this.re_min_age = re_min_age;
	}

	public String getRe_city() {
		return re_city;
	}

	public void setRe_city(String re_city) {
		this.re_city = re_city;
	}

	public String getRe_max_age() {
		return re_max_age;
	}

	public void setRe_max_age(String re_max_age) {
		this.re_max_age = re_max_age;
	}

	/**
	 * Returns the live list; null unless setQuestions has run.
	 */
	public LinkedList<ModeUserRegisterQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(LinkedList<ModeUserRegisterQuestion> questions) {
		this.questions = questions;
	}

	public LinkedList<ModeUserRegisterQuestion> getAnswers() {
		return answers;
	}

	public void setAnswers(LinkedList<ModeUserRegisterQuestion> answers) {
		this.answers = answers;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public String toString() {
		// Prints profile and preference fields plus re_city; id, uid, sid, login_name, password,
		// birthday, sex and the other re_ fields are left out, and null fields appear as the text
		// null through string concatenation.
		return "ModeUser [education=" + education + ", occupation=" + occupation + ", house=" + house + ", car=" + car
				+ ", income=" + income + ", marriage=" + marriage + ", will_child=" + will_child + ", will_parent="
				+ will_parent + ", will_long_distance=" + will_long_distance + ", will_premarital_sex="
				+ will_premarital_sex + ", love_type=" + love_type + ", charm_position=" + charm_position
				+ ", interests=" + interests + ", personalities=" + personalities + ", monologue=" + monologue
				+ ", nickname=" + nickname + ", height=" + height + ", weight=" + weight + ", re_city=" + re_city + "]";
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPersonalities() {
		return personalities;
	}

	public void setPersonalities(String personalities) {
		this.personalities = personalities;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getId() {
		return id;
	}

	/**
	 * ORMLite uses this field to find the row, so changing it on a saved object retargets later
	 * updates and deletes.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getTotal_visitors() {
		return total_visitors;
	}

	public void setTotal_visitors(int total_visitors) {
		this.total_visitors = total_visitors;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public boolean isHas_ring() {
		return has_ring;
	}

	public void setHas_ring(boolean has_ring) {
		this.has_ring = has_ring;
	}

	public boolean isHas_avatar() {
		return has_avatar;
	}

	public void setHas_avatar(boolean has_avatar) {
		this.has_avatar = has_avatar;
	}

	public String getBig_avatar() {
		return big_avatar;
	}

	public void setBig_avatar(String big_avatar) {
		this.big_avatar = big_avatar;
	}

	public String getAdvs_top() {
		return advs_top;
	}

	public void setAdvs_top(String advs_top) {
		this.advs_top = advs_top;
	}

	public boolean isCan_message() {
		return can_message;
	}

	public void setCan_message(boolean can_message) {
		this.can_message = can_message;
	}

	public boolean isNot_avatar_dialog() {
		return not_avatar_dialog;
	}

	public void setNot_avatar_dialog(boolean not_avatar_dialog) {
		this.not_avatar_dialog = not_avatar_dialog;
	}

	/**
	 * Starts at -1 rather than 0, so an instance whose value was never set reads -1; not
	 * persisted.
	 */
	private int avatar_auth = -1;

	public int getAvatar_auth() {
		return avatar_auth;
	}

	public void setAvatar_auth(int avatar_auth) {
		this.avatar_auth = avatar_auth;
	}


}
