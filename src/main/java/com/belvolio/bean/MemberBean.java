/*
 * Holds one enrolled member as plain strings, age included; getters and setters only, with no
 * checks.
 */
package com.belvolio.bean;

/**
 * 报名成员(上课的人)
 * 
 */
public class MemberBean {

	private String member_id;// 成员id
	private String name;// 姓名
	private String sex;// 性别 男/女
	private String age;// 年龄

	public String getMember_id() {
		return member_id;
	}
	public String getName() {
		return name;
	}
	public String getSex() {
		return sex;
	}
	public String getAge() {
		return age;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setAge(String age) {
		this.age = age;
	}

}
