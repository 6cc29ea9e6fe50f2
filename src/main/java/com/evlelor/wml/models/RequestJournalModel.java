/*
 * Holds one journal request; saveRequestJournal sends only id_md, psr_nik and id_journal.
 */
package com.evlelor.wml.models;

public class RequestJournalModel {
	
	public String 		id;
	public String 		id_md;
	public String 		psr_nik;
	public String 		id_journal;
	public String 		inserted_at;
	

}
