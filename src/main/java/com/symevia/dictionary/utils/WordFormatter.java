/*
 * Turns one JSON word entry into an HTML fragment. A top-level word and prn become heading divs.
 * Every top-level value that is itself a JSON object is then read as a part-of-speech block, whose
 * pos, forms, prn, sense list and relation arrays are appended in that order. Output builds up in
 * static fields that are reset at the start of each call and keep the last result.
 */
package com.symevia.dictionary.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordFormatter {
	
	public static StringBuilder html = null;
	private static String wordHtml = null;
	private static String prnHtml = null;

	/**
	 * Malformed JSON throws JSONException from the constructor. A field of an unexpected type
	 * inside a block fails its cast with ClassCastException.
	 */
	public static String format (String json_word_object) throws JSONException {
		JSONObject obj = new JSONObject(json_word_object);
		Iterator<String> keys = obj.keys();
		html = new StringBuilder();
		wordHtml = "";
		prnHtml = "";
		if (obj.has("word")) {
			wordHtml = "<div class='wd'>" + obj.get("word").toString() + "</div>";
			html.append(wordHtml);
		}
		if (obj.has("prn")) {
			html.append("<div class='prn'>").append(obj.get("prn").toString()).append("</div>");
		}
		
		// Part of Speech
		while (keys.hasNext()) {
			String key = keys.next();
			// Plain top-level values such as word and prn are skipped here; only object values
			// produce part-of-speech output.
			if (obj.get(key) instanceof JSONObject) {
				JSONObject wDef = (JSONObject) obj.get(key);
				
				String pos = "";
				if (wDef.has("pos")) {
					pos = wDef.get("pos").toString();
					html.append("<div class='pos'>&#10144; ").append(pos).append("</div>");
				}
				
				if (wDef.has("forms")) {
					JSONArray forms = (JSONArray) wDef.get("forms");
					html.append("<div class='forms'>");
					for (int i = 0; i < forms.length(); i++) {
						String formstr = forms.get(i).toString();
						html.append(formstr);
					}
					html.append("</div>");
				}
				
				String jsonPRN = "";
				// A block's pronunciation is used only when there is no top-level prn, and each
				// such block overwrites prnHtml, so the last one wins. For example, word "run"
				// with prn ["r-uh-n"] gives "<div class='wd'>run</div><div
				// class='prn'>r-uh-n</div>".
				if (wDef.has("prn") && !obj.has("prn")) {
					JSONArray prns = (JSONArray) wDef.get("prn");
					prnHtml = "<div class='prn'>";
					for (int i = 0; i < prns.length(); i++) {
						jsonPRN = prns.get(i).toString();
						prnHtml += jsonPRN;
					}					
					prnHtml += "</div>";
					prnHtml = wordHtml+prnHtml;
				}
				
				if (wDef.has("sense")) {
					JSONArray senses = (JSONArray) wDef.get("sense");
					html.append("<div class='sense'>");
					html.append("<ol>");
					
					for (int i = 0; i < senses.length(); i++) {
						// Each sense entry must be a JSON object. Its examples and relations are
						// appended after its li, inside the list but outside the item.
						JSONObject senseObj = (JSONObject) senses.get(i);
						String def = "";
						
						if (senseObj.has("def")) {
							def = senseObj.get("def").toString();
							html.append("<li>").append(def).append("</li>");
						}
						
						if (senseObj.has("ex")) {
							Object ex = senseObj.get("ex");
							// ex may be an array, giving one span per example, or a single value,
							// giving one span.
							if (ex instanceof JSONArray) {
								JSONArray examples = (JSONArray) senseObj.get("ex");
								
								for (int j = 0; j < examples.length(); j++) {
									String currentExample = examples.get(j).toString();
									html.append("<span class='ex'>").append(currentExample).append("</span>");
								}
							} else {
								html.append("<span class='ex'>").append(ex.toString()).append("</span>");
							}
						}
						// Synonyms and Antonoms of entries under 'sense' object
						if (senseObj.has("syn")) {
							JSONArray synonoms = (JSONArray) senseObj.get("syn");
							html.append("<span class=\"mix_in\"><b>synonyms</b> : ");
							for (int j = 0; j < synonoms.length(); j++) {
								html.append(synonoms.get(j));
								// A separator goes between items but not after the last:
								// ["a","b","c"] gives "a, b, c".
								if (j < synonoms.length() - 1)
									html.append(", ");
							}
							html.append("</span>");
						}
						if (senseObj.has("ant")) {
							JSONArray antonoms = (JSONArray) senseObj.get("ant");
							html.append("<span class=\"mix_in\"><b>antonyms</b> : ");
							for (int j = 0; j < antonoms.length(); j++) {
								html.append(antonoms.get(j));
								if (j < antonoms.length() - 1)
									html.append(", ");
							}
							html.append("</span>");
						}
					}
					html.append("</ol>");
					html.append("</div>");
				}
				// The heading is printed only when at least one relation below will print. dt_un
				// counts only without forms, which matches the condition that prints it.
				if (wDef.has("syn_un") || wDef.has("ant_un") || wDef.has("hyp_un") || (wDef.has("dt_un") && !wDef.has("forms"))) {
					html.append("<span class='mix_head'>Other relations:</span>");
				}
				
				
				if (wDef.has("syn_un")) {
					JSONArray synonoms = (JSONArray) wDef.get("syn_un");
					html.append("<span class='mix_in'><b>synonyms</b> : ");
					for (int j = 0; j < synonoms.length(); j++) {
						html.append(synonoms.get(j));
						if (j < synonoms.length() - 1)
							html.append(", ");
					}
					html.append("</span>");
				}
				if (wDef.has("ant_un")) {
					JSONArray antonoms = (JSONArray) wDef.get("ant_un");
					html.append("<span class='mix_in'><b>antonyms</b> : ");
					for (int j = 0; j < antonoms.length(); j++) {
						html.append(antonoms.get(j));
						if (j < antonoms.length() - 1)
							html.append(", ");
					}
					html.append("</span>");
				}
				if (wDef.has("hyp_un")) {
					JSONArray hypernyms = (JSONArray) wDef.get("hyp_un");
					html.append("<span class='mix_in'><b>hypnoyms</b> : ");
					for (int j = 0; j < hypernyms.length(); j++) {
						html.append(hypernyms.get(j));
						if (j < hypernyms.length() - 1)
							html.append(", ");
					}
					html.append("</span>");
				}
				if (wDef.has("dt_un")) {
					if (!wDef.has("forms")) {
						JSONArray der = (JSONArray) wDef.get("dt_un");
						html.append("<span class='mix_in'><b>derived</b> : ");
						for (int j = 0; j < der.length(); j++) {
							html.append(der.get(j));
							if (j < der.length() - 1)
								html.append(", ");
						}
						html.append("</span>");
					}
				}
			}
		}
		
		// prnHtml stays short unless a block pronunciation was built. In that case every
		// occurrence of the word heading gets the pronunciation appended; without a heading it
		// goes first.
		if(prnHtml.length() > 1)
			return wordHtml.isEmpty() ? prnHtml + html : html.toString().replace(wordHtml, prnHtml);
		else
			return html.toString();
	}
}
