/*
 * Plain data holder: a title plus two lists, one of ResourceItem and one of ResourceSection, each
 * starting out empty.
 */
package com.torrorex.photo.resdownload.model;

import java.util.ArrayList;
import java.util.List;

public class ResourceGroup {
    //分类
    public String title;
    public List<ResourceItem> items = new ArrayList<>();
    public List<ResourceSection> sections = new ArrayList<>();
}
