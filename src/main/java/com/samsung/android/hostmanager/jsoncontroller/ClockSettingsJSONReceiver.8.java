package com.samsung.android.hostmanager.jsoncontroller;

import android.content.pm.PackageManager;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemCheckBox;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemDynamicFragment;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemSwitchBtn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a clock package's settings XML into the caller's item list, clock preview info and app
 * info.
 */
public class ClockSettingsJSONReceiver extends JSONReceiver2 {
	/** Class log tag */
	private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();

	/**
	 * Reads a package's settings XML file and fills the settings item list, the clock preview
	 * information and the application information.
	 */
	private void SettingsTagParsing_SettingsFile(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo settingsClockPreviewInfo, String deviceType, String pkgName, SettingsAppInfo settingsAppInfo) {
	  // Any throwable escaping the parse is passed to rethrow$ and the result is thrown, so
	  // callers need no checked exception clause.
	  try {
        Log.i(TAG, "SettingsTagParsing_SettingsFile() - START");
        File sdcard;

		// get the package setting file
		sdcard = new File(getDataFileDir(deviceType, pkgName + "_settings.xml"));

		BufferedInputStream xmlStream = null;
		try {
				// A missing settings file ends in the generic catch below, with no toast, and all
				// three outputs stay untouched.
				xmlStream = new BufferedInputStream(new FileInputStream(sdcard));
		    
		    /* Start Read XML file */
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities where the parser supports turning them off
			try {
				// If the parser rejects these features, only a debug line is logged and parsing
				// continues with the factory defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				Log.d(TAG, "external entity features not supported");
			}
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();
			Document settingRoot = builder.parse(xmlStream, null);

			NodeList informationNode  = settingRoot.getElementsByTagName("Application");
			
			// Only the first Application element is used. Without one, getAttribute throws a
			// NullPointerException, which shows the parse-error toast.
			Element settingInfo = (Element) informationNode.item(0);
        	String type = settingInfo.getAttribute("type");

        	// get package name, display name, clock type
    		String settingFile_PackageName = settingRoot.getElementsByTagName("PackageName").item(0).getTextContent();
    		String settingFile_DisplayName = settingRoot.getElementsByTagName("DisplayName").item(0).getTextContent();
    		String settingFile_ClockType = settingRoot.getElementsByTagName("ClockType").item(0).getTextContent();
            Log.d(TAG, "settingFile_PackageName : " + settingFile_PackageName);
            Log.d(TAG, "settingFile_DisplayName : " + settingFile_DisplayName);
            Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);
			settingsAppInfo.setType(type);
			settingsAppInfo.setPackageName(settingFile_PackageName);
			settingsAppInfo.setDisplayName(settingFile_DisplayName);
			// An empty ClockType keeps whatever clock type the preview info already holds.
			if ((settingFile_ClockType != null) && !(settingFile_ClockType.isEmpty())) {
				settingsClockPreviewInfo.setSelectedClockType(settingFile_ClockType);
                Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);
			}

			// Any exception in this block selects every Item in the document instead. This covers
			// a missing MotherCondition, a non-numeric minVersionCode and a missing onTrue or
			// onFalse.
			try {
			    Element motherCondition  = (Element) settingRoot.getElementsByTagName("MotherCondition").item(0);
			    String condition_type = motherCondition.getAttribute("type");
	            String condition_packageName = motherCondition.getAttribute("PackageName");
	            String condition_minVersionCode = motherCondition.getAttribute("minVersionCode");
	
	            Log.d(TAG, "condition_type: " + condition_type + 
	                    ", condition_packageName: " + condition_packageName + 
	                    ", condition_minVersionCode: " + condition_minVersionCode);
	            
	            if(condition_type.equals("RequiredMother")) {
	                boolean isInstalledPackage = true;
	                double minVerCode = Double.valueOf(condition_minVersionCode);
	                
	                double verCodeInstalledPackage;
	                try {
	                    // The lookup that proves the package exists uses the lower-cased name, but
	                    // the version lookup uses the name as written. If the second lookup fails,
	                    // the package counts as not installed. 128 is the value of GET_META_DATA.
	                    HMApplication.getAppContext().getPackageManager().getApplicationInfo(condition_packageName.toLowerCase(Locale.US), PackageManager.GET_META_DATA);
	                    verCodeInstalledPackage = HMApplication.getAppContext().getPackageManager().getPackageInfo(condition_packageName, 128).versionCode;
	                } catch (PackageManager.NameNotFoundException e) {
	                    Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
	                    isInstalledPackage = false;
	                    verCodeInstalledPackage = -1;
	                }
	                
	                // The bound is inclusive: minVersionCode 3 with installed versionCode 3 takes
	                // the onTrue branch.
	                if(isInstalledPackage && minVerCode <=  verCodeInstalledPackage) {
	                    Log.d(TAG, "__ onTrue __");
	                    Element onTrueTag  = (Element) motherCondition.getElementsByTagName("onTrue").item(0);
	                    // Items are searched at any depth under the chosen branch, so only that
	                    // branch's items are parsed.
	                    informationNode  = onTrueTag.getElementsByTagName("Item");
	                } else {
	                    Log.d(TAG, "__ onFalse __");
	                    Element onFalseTag  = (Element) motherCondition.getElementsByTagName("onFalse").item(0);
	                    informationNode  = onFalseTag.getElementsByTagName("Item");
	                }
	            }
			} catch (Exception e) {
			    Log.d(TAG, "Not exist MotherCondition !!");
			    informationNode = settingRoot.getElementsByTagName("Item");
			}
			
			
	        // Complications are rebuilt from this file only. A listbox item clears them again
	        // before adding its selected entries.
	        settingsClockPreviewInfo.clearComplicationList();
	        
			if(informationNode == null) {
				Log.e(TAG, "InformationNode is null!!!");
				return;
			}
			int informationNode_count = informationNode.getLength();
			Log.d(TAG, "InformationNode_count : " + informationNode_count);
			
			// If an item fails partway, the items already added stay in the caller's list.
			for(int i=0; i < informationNode_count; i++) {
			    Element settingItem = (Element)informationNode.item(i);
        		
			    String id = settingItem.getAttribute("id");
				String title_type = settingItem.getAttribute("title_type");
				String setting_type = settingItem.getAttribute("setting_type");
		    	String show_type = settingItem.getAttribute("show_type");
		    	// Every item needs a Title element. Without one the parse stops with the toast.
		    	String title = settingItem.getElementsByTagName("Title").item(0).getTextContent();

		    	SettingsItemInfo settingsItemInfo = new SettingsItemInfo();
				settingsItemInfo.setID(id);
				settingsItemInfo.setTitleType(title_type);
				settingsItemInfo.setSettingType(setting_type);
				settingsItemInfo.setTitle(title);
				settingsItemInfo.setShowType(show_type);
				
				// Only the inputbox type among title items needs a SubTitle. Every non-title item
				// needs one.
				if (title_type.equals("title")) {
                    
                    ArrayList<SettingsItemDynamicFragment> settingsItemDynamicFragmentList;
					switch (setting_type) {
					case "checkbox":
				        SettingsItemCheckBox iCheckBox = new SettingsItemCheckBox();
	    		        Element chkbox = (Element) settingItem.getElementsByTagName("CheckBox").item(0);
	    		        String checked = chkbox.getAttribute("checked");
	    		        iCheckBox.setChecked(checked);
				        settingsItemInfo.setCheckBox(iCheckBox);
                        break;
					case "inputbox":
				        String tSubTitle = settingItem.getElementsByTagName("SubTitle").item(0).getTextContent();
					    settingsItemInfo.setSubTitle(tSubTitle);
					    
				        break;
					case "switch":
                        Log.i(TAG, "WatchfacesConstant.SETTINGS_TYPE_ATTRIBUTE_SWITCH");
			            SettingsItemSwitchBtn settingsItemSwitchBtn = new SettingsItemSwitchBtn();
                        Element switchBtn = (Element) settingItem.getElementsByTagName("SwitchButton").item(0);
                        String switch_checked = switchBtn.getAttribute("switch_checked");
                        settingsItemSwitchBtn.setSwitchChecked(switch_checked);
                        settingsItemInfo.setSwitchBtn(settingsItemSwitchBtn);
		                break;
	                case "clock_font":
	                case "clock_dial":
	                case "clock_hand":
	                case "clock_table_color":
	                    {
	                        Element list  = (Element) settingItem.getElementsByTagName("Fragment").item(0);
	                        NodeList listNode = list.getElementsByTagName("View");
	                        int arrayLength = listNode.getLength();
	                        
	                        settingsItemDynamicFragmentList = new ArrayList<SettingsItemDynamicFragment>();
	                        for(int j = 0; j<arrayLength; j++){
	                            Element eachItem  = (Element) listNode.item(j);
	                            String viewType = eachItem.getAttribute("view_type");
	                            // A non-numeric selected attribute throws NumberFormatException.
	                            // That ends the parse in the generic catch, without a toast.
	                            int selected = Integer.valueOf(eachItem.getAttribute("selected"));
	                            
	                            ArrayList<String> viewItemList = new ArrayList<String>();
	                                
	                                NodeList TAG_ViewItem_NL = eachItem.getElementsByTagName("ViewItem");
	                                if(TAG_ViewItem_NL != null) {
	                                    int viewItemLength = TAG_ViewItem_NL.getLength();
	                                    
	                                    for(int k = 0; k < viewItemLength; k++) {
	                                        viewItemList.add(TAG_ViewItem_NL.item(k).getTextContent());
	                                    }
	                                }
	                            settingsItemDynamicFragmentList.add(new SettingsItemDynamicFragment(viewType, selected, viewItemList));
	                        }
	                        settingsItemInfo.setDynamicFragmentItemList(settingsItemDynamicFragmentList);
	                    }
	                    break;
					default:
						break;
					}
				}
				else {
			    	// The SubTitle is read before the switch but stored only after it. Copies made
			    	// inside the listbox case therefore set it themselves.
			    	String subTitle = settingItem.getElementsByTagName("SubTitle").item(0).getTextContent();
			    	
					switch (setting_type) {
					case "listbox":
					{
				        String imageFileName = null;
				        Element allListElement = (Element) settingItem.getElementsByTagName("AllList").item(0);
				        String allList_type = allListElement.getAttribute("list_type");
	                
	                    // The list_type attribute value is used as the tag name of the entries to
	                    // read.
	                    NodeList allListChild_NL = allListElement.getElementsByTagName(allList_type);
	                    int allListLength = allListChild_NL.getLength();
	                
	                    // Extra info is replaced, not appended, each time a listbox item is
	                    // parsed.
	                    settingsClockPreviewInfo.clearClockExtraInfoList();
	                    for(int j=0; j<allListLength; j++) {
	                        Element eachItem = (Element)allListChild_NL.item(j);
				                
		                    String itemId = eachItem.getAttribute("id");
		                    String packageName = eachItem.getElementsByTagName("PackageName").item(0).getTextContent();
		                    String displayName = eachItem.getElementsByTagName("DisplayName").item(0).getTextContent();
            	    		String attr_d_param = ((Element) eachItem.getElementsByTagName("DisplayName").item(0)).getAttribute("d_param");
            	    		if(attr_d_param != null && !attr_d_param.isEmpty()) {
            	    		    Log.d(TAG, "attr_d_param : " + attr_d_param);
            	    		    int d_param = Integer.parseInt(attr_d_param);
            	    		    // The DisplayName text is the format string. For example "%d min"
            	    		    // with d_param 5 gives "5 min". A d_param that is not an integer
            	    		    // throws NumberFormatException.
            	    		    displayName = String.format(displayName, d_param);
            	    		}
            	    		
            	    		if( eachItem.getElementsByTagName("ImageFileName") != null && eachItem.getElementsByTagName("ImageFileName").getLength() > 0 ) {
            	    		    imageFileName = eachItem.getElementsByTagName("ImageFileName").item(0).getTextContent();
            	    		}
            	    		
		                    settingsClockPreviewInfo.addClockExtraInfo(itemId, packageName,displayName, imageFileName);
	                    }
	                
					    Element selectedListElement = (Element) settingItem.getElementsByTagName("SelectedList").item(0);
	                	String selectedList_type = selectedListElement.getAttribute("list_type");
	                
	                    NodeList selectedListChild_NL = selectedListElement.getElementsByTagName(selectedList_type);
	                    int selectedListLength = selectedListChild_NL.getLength();
	                
	                    SettingsItemAppsClockListItem[] listItem = new SettingsItemAppsClockListItem[selectedListLength];
				                
	                    settingsClockPreviewInfo.clearComplicationList();
	                    for(int j=0; j<selectedListLength; j++) {
	                        Element eachItem = (Element)selectedListChild_NL.item(j);
				                
		                    String itemId = eachItem.getAttribute("id");
		                    String location = eachItem.getAttribute("location");
		                    String packageName = eachItem.getElementsByTagName("PackageName").item(0).getTextContent();
		                    String displayName = eachItem.getElementsByTagName("DisplayName").item(0).getTextContent();
            	    		String attr_d_param = ((Element) eachItem.getElementsByTagName("DisplayName").item(0)).getAttribute("d_param");
            	    		if(attr_d_param != null && !attr_d_param.isEmpty()) {
            	    		    Log.d(TAG, "attr_d_param : " + attr_d_param);
            	    		    int d_param = Integer.parseInt(attr_d_param);
            	    		    displayName = String.format(displayName, d_param);
            	    		}
            	    		String screen = eachItem.getElementsByTagName("Screen").item(0).getTextContent();
		                    
		                    listItem[j] = new SettingsItemAppsClockListItem(itemId, location,packageName, displayName, screen);
		                    
		                    // Complications are keyed by the entry's location attribute.
		                    settingsClockPreviewInfo.addComplication(location, itemId);
	                    }
	                
				        // With n selected entries, the first n-1 are added as copies of this item
				        // right away. The last is attached to the item itself, which is added
				        // after the switch. For example, 3 entries give 2 copies plus the
				        // original, in document order. An empty SelectedList makes the array size
				        // -1 and throws, ending the parse without a toast.
				        SettingsItemInfo[] temp_settingsItemInfoList = new SettingsItemInfo[selectedListLength - 1];
	                    for(int j=0; j<selectedListLength - 1; j++) {
	                        // Each copy gets its own apps-clock entry, so the copies must not
	                        // share the original object.
	                        temp_settingsItemInfoList[j] = new SettingsItemInfo(settingsItemInfo);
	                        temp_settingsItemInfoList[j].setAppsClockListItem(listItem[j]);
	                        temp_settingsItemInfoList[j].setSubTitle(subTitle);
	                        settingsItemInfoList.add(temp_settingsItemInfoList[j]);
	                    }
				                
	                    settingsItemInfo.setAppsClockListItem(listItem[selectedListLength - 1]);
					}
			            break;
					case "checkbox":
			            SettingsItemCheckBox iCheckBox = new SettingsItemCheckBox();
						Element chkbox = (Element) settingItem.getElementsByTagName("CheckBox").item(0);
						String chkboxid = chkbox.getAttribute("id");
						String checked = chkbox.getAttribute("checked");
						
						// getAttribute returns an empty string for an absent attribute, so the id
						// is set only when the file gives one.
						if (!chkboxid.isEmpty()) {
						    iCheckBox.setId(chkboxid);
	    				}
			            iCheckBox.setChecked(checked);
			            
			            NodeList chkboxNode = settingItem.getElementsByTagName("CheckBoxItem");
			            int arrayLength = chkboxNode.getLength();
			            // CheckBoxItem elements are collected from anywhere under the item, not
			            // only inside the CheckBox element.
			            String chkItem[] = new String[arrayLength];
			            
			            for (int j = 0 ; j < arrayLength ; j++) {
			            	Element item = (Element)chkboxNode.item(j);
			            	String inStr = item.getTextContent();
			            	chkItem[j] = inStr;
			            }
			            iCheckBox.setItem(chkItem);
			            
					    settingsItemInfo.setCheckBox(iCheckBox);
			            break;
					case "switch":
			            SettingsItemSwitchBtn iSwitchBtn = new SettingsItemSwitchBtn();
						Element switchBtn = (Element) settingItem.getElementsByTagName("SwitchButton").item(0);
						String switchId = switchBtn.getAttribute("id");
						String switch_checked = switchBtn.getAttribute("switch_checked");
						if (!switchId.isEmpty()) {
							iSwitchBtn.setId(switchId);
	    				}
						iSwitchBtn.setSwitchChecked(switch_checked);
			            
			            NodeList switchNode = settingItem.getElementsByTagName("SwitchItem");
			            int switchItem_arrayLength = switchNode.getLength();
			            String switchItem[] = new String[switchItem_arrayLength];
			            
			            for (int j = 0 ; j < switchItem_arrayLength ; j++) {
			            	Element item = (Element)switchNode.item(j);
			            	String inStr = item.getTextContent();
			            	switchItem[j] = inStr;
			            }
			            iSwitchBtn.setItem(switchItem);
			            
					    settingsItemInfo.setSwitchBtn(iSwitchBtn);
						break;
					default:
						break;
					}
			        settingsItemInfo.setSubTitle(subTitle);
				}
				settingsItemInfoList.add(settingsItemInfo);
			}
			/* End Read XML file */
		} catch (NullPointerException e) {
			e.printStackTrace();
			CommonUtils.showToast("Error while parsing " + pkgName +"_settings.xml");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    // The stream is closed on every path, including the early return when no item list was
		    // found.
		    if (xmlStream != null) {
		       try {
		           xmlStream.close();
		       }catch (IOException e) {
		           e.printStackTrace();
		       }
		    }
		}
	  } catch (Throwable undeclared$) {
		throw rethrow$(undeclared$);
	  }
	}

}
