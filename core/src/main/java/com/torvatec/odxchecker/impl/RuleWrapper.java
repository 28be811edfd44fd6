/*
 * Pairs a check rule with an activation flag that can be changed after construction and that
 * defaults to true when the one-argument constructor is used.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IRuleWrapper;

/**
 * Wraps a rule for handling activation
 */
public class RuleWrapper implements IRuleWrapper
{

   private ICheckRule rule;

   /**
    * A Boolean object rather than a primitive, so it can hold null when null is passed to the
    * two-argument constructor or setActive.
    */
   private Boolean active;

   @Override
   public ICheckRule getRule()
   {
      return rule;
   }

   @Override
   public Boolean getActive()
   {
      return active;
   }

   @Override
   public void setActive(Boolean active)
   {
      this.active = active;
   }

   public RuleWrapper(ICheckRule rule)
   {
      this.rule = rule;
      active = Boolean.TRUE;
   }

   /**
    * The flag is stored exactly as passed, with no null check or default.
    */
   public RuleWrapper(ICheckRule rule, Boolean active)
   {
      this.rule = rule;
      this.active = active;
   }
}
