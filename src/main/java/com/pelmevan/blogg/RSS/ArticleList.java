/*
 * Carries the fetched articles and the sync interval, in seconds, that is stored afterwards.
 */
package com.pelmevan.blogg.RSS;

import java.util.ArrayList;
import java.util.List;

public class ArticleList {

    public List<Article> articles = new ArrayList<Article>();
	public Integer updateFrequncy = 3600;

}
