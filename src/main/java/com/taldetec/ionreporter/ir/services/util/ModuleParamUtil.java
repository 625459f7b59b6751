package com.taldetec.ionreporter.ir.services.util;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.BooleanParameterRule;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FloatParameterRule;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.IntegerParameterRule;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MultipleStringParameterRule;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ParameterRule;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleStringParameterRule;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *   This is a utility class for deriving the parameter rule value.
 * 
 *   Object types possible for values of ParamRules are -
 ---------------------------------------------------------------------------------
| Rule      | Description
|=================================================================================|
| s         | @return SingleStringParameterRule
| b         | @return BooleanParameterRule
| i         | @return IntegerParameterRule
| f         | @return FloatParameterRule
| S         | @return SingleStringParameterRule
| M         | @return MultipleStringParameterRule
---------------------------------------------------------------------------------

For SingleStringParameterRule, MultipleStringParameterRule default is "s" ( no list of allowed values )
For list of allowed values use the following rules - "rule : list of allowed values"

S: 274,xxxx,276,277
M: 274,xxxx,276,277

Here 'M' indicates that multiple values can be selected (coma separated) from multiSelect 
( The above allowed values are just examples.)

For list of allowed values, any number of values can be added, separated by comma.
--------------------------------------------------------------
| Rule      |     Description                                 |
|==================================== ---------------------=|
| ()        | exclude upper or lower bound                    |
| []        | include upper or lower bound                    |
| i( 1,3 )  | an integer between 1 (exclusive) to 3           |
| f[ 1,3 ]  | a float between 1 (inclusive) to 3              |
| f[ 1 )    | a float from 1 (inclusive) to default INF       |
| f( ,3 )   | a float from default -INF to 3 (exclusive)      |
--------------------------------------------------------------

 *
 */
public class ModuleParamUtil {
	
	
	private final static Logger logger                            = Logger.getLogger(ModuleParamUtil.class);
	private static final String STRING_ONLY_RULE            = "s";
	private static final String SINGLE_STRING_ONLY_RULE     = "S";
	private static final String MULTI_STRING_ONLY_RULE      = "M";
	private static final String BOOLEAN_ONLY_RULE           = "b";
	private static final String INTEGER_ONLY_RULE           = "i";
	private static final String FLOAT_ONLY_RULE             = "f";
	private static final String REGEX_STRING_ONLY_RULE    = "REGEX";
	

	public ParameterRule drawControls(String parameterRuleValue){
		
		logger.debug("\n");
		logger.debug("parameterDataType : "+parameterRuleValue);
		
		ParameterRule rule = null;
		
		if (parameterRuleValue != null && !parameterRuleValue.isEmpty()){			
			
			String paramRule=null;
			String values=null;
			parameterRuleValue = parameterRuleValue.trim();
			if(parameterRuleValue.length()>1 && parameterRuleValue.indexOf(REGEX_STRING_ONLY_RULE)!=0){
				paramRule= parameterRuleValue.substring(0, 1);
				values = parameterRuleValue.substring(1,parameterRuleValue.length()).trim();
			}else if(parameterRuleValue.length()==1){
				switch(parameterRuleValue){	
				case STRING_ONLY_RULE:{
					paramRule=STRING_ONLY_RULE;
					break;
				}
				case BOOLEAN_ONLY_RULE:{
					paramRule=BOOLEAN_ONLY_RULE;
					break;
				}
				case SINGLE_STRING_ONLY_RULE:{
					paramRule=STRING_ONLY_RULE;
					break;
				}
				case MULTI_STRING_ONLY_RULE:{
					paramRule=STRING_ONLY_RULE;
					break;
				}
				case INTEGER_ONLY_RULE:{
					paramRule=INTEGER_ONLY_RULE;
					break;
				}
				case FLOAT_ONLY_RULE:{
					paramRule=FLOAT_ONLY_RULE;
					break;
				}
				default:{
					paramRule=STRING_ONLY_RULE;
					break;
				}
				}
			}else if(parameterRuleValue.indexOf(REGEX_STRING_ONLY_RULE)==0){
				paramRule=STRING_ONLY_RULE;
			}else {
				paramRule=STRING_ONLY_RULE;
			}
			
			logger.debug("paramRule : "+paramRule);
			logger.debug("values : "+values);
			if(paramRule != null){
				List<String> valueLI = null;

				switch(paramRule) {
				case STRING_ONLY_RULE:{
					rule = new SingleStringParameterRule();	
					break;
				}
				case BOOLEAN_ONLY_RULE:{
					rule = new BooleanParameterRule();
					break;
				}
				case SINGLE_STRING_ONLY_RULE:{
					rule = new SingleStringParameterRule();	
					String[] stringValuesToArray = stringValuesToArray(values);
					((SingleStringParameterRule)rule).setPossibleValues(stringValuesToArray);
					break;
				}
				case MULTI_STRING_ONLY_RULE:{
					rule = new MultipleStringParameterRule();
					String[] stringValues = stringValuesToArray(values);
					((MultipleStringParameterRule)rule).setPossibleValues(stringValues);
					break;
				}
				case INTEGER_ONLY_RULE:{
					rule= new IntegerParameterRule();
					((IntegerParameterRule)rule).setIncludesLowerBound(checkForBound(values, true));
					((IntegerParameterRule)rule).setIncludesUpperBound(checkForBound(values, false));
					
					valueLI = convertValueFromStringToList(values);
					Integer minIntValue = null;
					Integer maxIntValue = Integer.MAX_VALUE;
					
					if(null != valueLI && !valueLI.isEmpty()){
						if(valueLI.size()==1){
							minIntValue = Integer.parseInt(valueLI.get(0));
						}else if(valueLI.size()==2){
							maxIntValue = Integer.parseInt(valueLI.get(1));
							if(valueLI.get(0) != null && !valueLI.get(0).trim().isEmpty()){
								minIntValue = Integer.parseInt(valueLI.get(0));
							}
						}
					}
					if(null != minIntValue){
						((IntegerParameterRule)rule).setLowerBound(minIntValue);
					}
					if(maxIntValue < Integer.MAX_VALUE){
						((IntegerParameterRule)rule).setUpperBound(maxIntValue);
					}
					break;
				}
				case FLOAT_ONLY_RULE:{
					rule= new FloatParameterRule();
					((FloatParameterRule)rule).setIncludesLowerBound(checkForBound(values, true));
					((FloatParameterRule)rule).setIncludesUpperBound(checkForBound(values, false));
					
					valueLI = convertValueFromStringToList(values);
					Double minDoubleValue = null;
					Double maxDoubleValue = Double.MAX_VALUE;
					
					if(null != valueLI && !valueLI.isEmpty()){
						if(valueLI.size()==1){
							minDoubleValue = Double.parseDouble(valueLI.get(0));
						}else if(valueLI.size()==2){
							maxDoubleValue = Double.parseDouble(valueLI.get(1));
							if(valueLI.get(0) != null && !valueLI.get(0).trim().isEmpty() ){
								minDoubleValue = Double.parseDouble(valueLI.get(0));
							}
						}
					}
					if(null != minDoubleValue){
						((FloatParameterRule)rule).setLowerBound(minDoubleValue);
					}
					if(maxDoubleValue < Double.MAX_VALUE){
						((FloatParameterRule)rule).setUpperBound(maxDoubleValue);
					}
					break;
				}
				default:{
					rule = new SingleStringParameterRule();	
					break;
				}
				}

			}
		}
		
		return rule;
	}
	
	/**
	 * converts stirng of values to array
	 * @param valuesStr
	 * @return
	 */
	private String[] stringValuesToArray(String valuesStr){
		String[] values = null;
		logger.debug("Actual valuesStr :: "+valuesStr);
		if(valuesStr != null && !valuesStr.isEmpty()){
		logger.debug("Before removal of ':' valuesStr :: "+valuesStr);
		if(valuesStr.indexOf(":") == 0){
			valuesStr = valuesStr.substring(1, valuesStr.length());
		}
		logger.debug("After removal of ':' valuesStr :: "+valuesStr);
			values = valuesStr.split(","); // only comma separation
		}
		logger.debug(	"Actual string[] "+values);
		return values;
	}
	
	/**
	 * to check type of intergral bound ( inclusive/exclusive )
	 * @param valueStr
	 * @param forInboundCheck - boolean to check the bound value
	 * @return
	 */
	private boolean checkForBound(String valueStr, boolean forInboundCheck) {
		logger.debug("Checking for include bound inbound/outbount (true/false) = "+forInboundCheck+", vlaueStr = "+valueStr);
		if(valueStr != null && !valueStr.isEmpty()){
			if(forInboundCheck){
				if(valueStr.indexOf("(") == 0){
					logger.debug("Found ( at 0th index");
					logger.debug("Exclude lowerBound");
					return false;
				}else if(valueStr.indexOf("[") == 0){
					logger.debug("Found [ at 0th index");
					logger.debug("Include lowerBound");
					return true;
				}
			}else{
				if(valueStr.lastIndexOf(")") == (valueStr.length()-1)){
					logger.debug("Found ) at last index i.e "+(valueStr.length()));
					logger.debug("Exclude upperBound");
					return false;
				}else if(valueStr.lastIndexOf("]") == (valueStr.length()-1)){
					logger.debug("Found ] at last index"+(valueStr.length()));
					logger.debug("Include upperBound");
					return true;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * to convert string with value [ x,z] to list
	 * @param valueStr
	 * @return
	 */
	private List<String> convertValueFromStringToList(String valueStr){
		logger.debug("convertValueFromStringToList valueStr = "+valueStr);
		List<String> li = null;
		if(valueStr != null && !valueStr.isEmpty()){
			valueStr = valueStr.replaceAll("\\[", "").replaceAll("\\]","");
			valueStr = valueStr.replaceAll("\\(", "").replaceAll("\\)","");
			logger.debug("Str step 1 : "+valueStr.trim());
			li = Arrays.asList(valueStr.trim().split("\\s*,\\s*"));
		}
		logger.debug("converted list li = "+li);
		return li;
	}
	
	/**
	 * Set value of the particular module parameter using parameter rule
	 * @param parameterRule paramRule
	 * @param value user input value for the parameter
	 * @return the given value, unchanged
	 */
	public String setValueOfModuleParameter(ParameterRule parameterRule, String value){
		String changeValue=value;
		return changeValue;
	}
}
