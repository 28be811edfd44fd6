/*
 * Holds a rule group's name, description, status and version exactly as given to the constructor
 * and exposes them through the IRuleGroup getters; no setters exist, so the values never change.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.IRuleGroup;

public class RuleGroup implements IRuleGroup
{
	
	private String name;
	
	private String desc;
	
	private Status status;
	
	private String version;

	public RuleGroup(String name, String desc, Status status, String version)
	{
		this.name = name;
		this.desc = desc;
		this.status = status;
		this.version = version;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getDescription()
	{
		return this.desc;
	}

	@Override
	public Status getStatus()
	{
		return this.status;
	}

	@Override
	public String getVersion()
	{
		return this.version;
	}

}
