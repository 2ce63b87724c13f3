/*
 * Accepts a rule only when the rule has every property in the filter's list with an equal value.
 */
package com.drasalor.common.rules;

import java.util.Iterator;
import java.util.List;

public class PropertyBasedRuleFilter
      implements RuleFilter {

   private final List<Property> properties;

   public PropertyBasedRuleFilter(List<Property> properties) {
      this.properties = properties;
   }

   @Override
   public boolean accept(LagoRule rule) {
      boolean retval = true;

      List<Property> ruleProperties = rule.getProperties();

      // All filter properties must match, unlike AbstractContextBuilder.filter, which accepts a
      // rule when any one filter does. An empty list accepts every rule.
      for (Iterator<Property> iterator = this.properties.iterator(); iterator.hasNext();) {
         Property property = iterator.next();
         // indexOf finds the rule's property through Property.equals, and the values are then
         // compared separately.
         int indexOf = ruleProperties.indexOf(property);
         if (indexOf < 0) {
            retval = false;
            break;
         }

         Property ruleProperty = ruleProperties.get(indexOf);
         Object filterPropertyValue = property.getValue();
         Object rulePropertyValue = ruleProperty.getValue();

         // A filter property with a null value rejects every rule.
         if (filterPropertyValue == null) {
            retval = false;
            break;
         } else {
            retval = filterPropertyValue.equals(rulePropertyValue);
            if (!retval) {
               break;
            }
         }
      }

      return retval;
   }

}
