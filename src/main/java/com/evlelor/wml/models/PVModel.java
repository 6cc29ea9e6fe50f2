/*
 * Holds one case: patient initials, age and sex, diagnosis, drug and dosing, and complainant
 * details; age_patient and complaint are ints, the dates stay Strings, and toString returns
 * complainant_name alone.
 */
package com.evlelor.wml.models;

public class PVModel {
	
	public String 		initial_patient;
	public int 			age_patient;
	public String 		sex_patient;
	public String 		diagnosis;
	public String 		drug_name;
	public String 		daily_dose;
	public String 		how_to_give;
	public String 		start_medication;
	public String 		end_medication;
	public int 			complaint;
	public String 		explanation_case;
	public String 		complainant_name;
	public String 		contact_no;
	public String 		position;
	public String		inserted_at;
	public String		submitted_by;

	public String toString()
	{
		return complainant_name;
	}
}
