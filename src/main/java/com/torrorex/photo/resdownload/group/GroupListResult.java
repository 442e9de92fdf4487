/*
 * Holds a parsed group list reply: the check string and the sorted groups, each null when absent.
 */
package com.torrorex.photo.resdownload.group;

import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.model.ResourceInfo;

import java.util.List;

public class GroupListResult extends ApiResponse {

	// 校验码
	public String checkCode;
	// 资源数据
	public List<ResourceInfo> groups;

}
