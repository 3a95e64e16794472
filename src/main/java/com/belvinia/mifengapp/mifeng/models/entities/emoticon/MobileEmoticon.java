/*
 * Holds a single CustomEmoticon, a list of them, or both, and is Serializable so the whole holder
 * can be passed as one object. Each field stays null unless a constructor or setter fills it.
 */
package com.belvinia.mifengapp.mifeng.models.entities.emoticon;

import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;

import java.io.Serializable;
import java.util.List;

/**
 * 功 能 描 述:表情
 */
public class MobileEmoticon implements Serializable
{
	private CustomEmoticon emoticon;
	private List<CustomEmoticon> emoticons;

	public MobileEmoticon()
	{
	}

	public MobileEmoticon(CustomEmoticon emoticon)
	{
		this.emoticon = emoticon;
	}

	public MobileEmoticon(List<CustomEmoticon> emoticons)
	{
		this.emoticons = emoticons;
	}

	public MobileEmoticon(CustomEmoticon emoticon, List<CustomEmoticon> emoticons)
	{
		this.emoticon = emoticon;
		this.emoticons = emoticons;
	}

	public CustomEmoticon getEmoticon()
	{
		return emoticon;
	}

	/**
	 * Returns this so calls can be chained, for example new
	 * MobileEmoticon().setEmoticon(a).setEmoticons(list).
	 */
	public MobileEmoticon setEmoticon(CustomEmoticon emoticon)
	{
		this.emoticon = emoticon;
		return this;
	}

	public List<CustomEmoticon> getEmoticons()
	{
		return emoticons;
	}

	public MobileEmoticon setEmoticons(List<CustomEmoticon> emoticons)
	{
		this.emoticons = emoticons;
		return this;
	}
}
