/*
 * Holds the current language as a two-letter code and turns text keys into messages about Google
 * Play connection and in-app purchase failures. setLanguage normalises a language name or code,
 * getText dispatches on the stored code to one of seven per-language lookups, and each lookup
 * compares the key case-insensitively against the same five keys. A key that a lookup does not
 * know is returned unchanged after a console line, so a non-null key always yields a non-null
 * string.
 */
package com.talmezo.common;

public class L 
	{
		/**
		 * Package-visible and defaulting to "en", so getText works before setLanguage is ever
		 * called.
		 */
		static String mLanguage = "en";
		
		/**
		 * Fixed English texts, returned as they are whatever language is set.
		 */
		public static final String COULD_NOT_HANDLE = "Could not handle purchase response from server. Error: No purchase observer.";
		public static final String COULD_NOT_HANDLE_SHORTER = "Could not handle purchase response from server.";
		
		public static String getLanguage()
			{
				return mLanguage;
			}
		
		/**
		 * pText must not be null, since every lookup calls equalsIgnoreCase on it. The final
		 * branch catches any code outside the seven handled, such as one assigned to the field
		 * directly instead of through setLanguage.
		 */
		public static String getText(String pText)
			{
				if(mLanguage.equals("en"))
					{
						return getTextEnglish(pText);						
					}
				else if(mLanguage.equals("fr"))
					{
						return getTextFrench(pText);
					}
				else if(mLanguage.equals("es"))
					{
						return getTextSpanish(pText);
					}
				else if(mLanguage.equals("de"))
					{
						return getTextDeutsch(pText);
					}
				else if(mLanguage.equals("fi"))
					{
						return getTextFinnish(pText);
					}
				else if(mLanguage.equals("it"))
					{
						return getTextItalian(pText);
					}
				else if(mLanguage.equals("pt"))
					{
						return getTextPortuguese(pText);
					}
				else
					{
						return getTextEnglish(pText);			
					}
			}
		
		/**
		 * Each lookup is an if-else chain over the same keys; a new key must be added to every
		 * language method, or the languages lacking it return the raw key. Texts ending in "Error:
		 * " keep a trailing space so anything appended reads as separate, and the \n breaks split
		 * the billing message over lines.
		 */
		private static String getTextEnglish(String pText)
			{
				if(pText.equalsIgnoreCase("failedtoconnectgoogle"))
					{
						pText = "Failed to connect to Google Play.";
					}
				else if(pText.equalsIgnoreCase("purchasefailederror"))
					{
						pText = "Purchase request failed. Error: ";
					}
				else if(pText.equalsIgnoreCase("purchasefailednoerror"))
					{
						pText = "Purchase request failed.";
					}
				else if(pText.equalsIgnoreCase("restorefailedgoogle"))
					{
						pText = "Restore transactions request failed. Error: ";
					}
				else if(pText.equalsIgnoreCase("inappnotsupported"))
					{
						pText = "Sorry, your device\nor country does\nnot currently support\nin-app billing.";
					}
				else
					{
						// Unknown keys fall through here and come back as given, e.g.
						// getText("abc") returns "abc" after this line is printed.
						System.out.println("TRYING TO FETCH UNKNOWN TEXT EN: " + pText);
					}
				
				return pText;
			}
		
		/**
		 * Same five keys and fallback as getTextEnglish; only the texts and the FR tag in the
		 * unknown-key message differ.
		 */
		private static String getTextFrench(String pText)
			{
				if(pText.equalsIgnoreCase("failedtoconnectgoogle"))
					{
						pText = "Echec de la connexion \ufffd Google Play.";
					}
				else if(pText.equalsIgnoreCase("purchasefailederror"))
					{
						pText = "La demande d'achat a \ufffdchou\ufffd. Erreur: ";
					}
				else if(pText.equalsIgnoreCase("purchasefailednoerror"))
					{
						pText = "La demande d'achat a \ufffdchou\ufffd.";
					}
				else if(pText.equalsIgnoreCase("restorefailedgoogle"))
					{
						pText = "Restaurer la demande de transaction a \ufffdchou\ufffd.  Error: ";
					}
				else if(pText.equalsIgnoreCase("inappnotsupported"))
					{
						pText = "D\ufffdsol\ufffd, votre appareil\nou votre pays, actuellement\nne supporte pas\nla facturation depuis l'application.";
					}
				else
					{
						System.out.println("TRYING TO FETCH UNKNOWN TEXT FR: " + pText);
					}
				
				return pText;
			}
		
		/**
		 * Same structure as the other lookups; its unknown-key message uses the tag SP while the
		 * language code is "es".
		 */
		private static String getTextSpanish(String pText)
			{
				if(pText.equalsIgnoreCase("failedtoconnectgoogle"))
					{
						pText = "Error al conectarse a Google Play.";
					}
				else if(pText.equalsIgnoreCase("purchasefailederror"))
					{
						pText = "Error al solicitar la compra. Error: ";
					}
				else if(pText.equalsIgnoreCase("purchasefailednoerror"))
					{
						pText = "Error al solicitar la compra.";
					}
				else if(pText.equalsIgnoreCase("restorefailedgoogle"))
					{
						pText = "Error al solicitar restaurar las transacciones. Error: ";
					}
				else if(pText.equalsIgnoreCase("inappnotsupported"))
					{
						pText = "Lo sentimos, su dispositivo o pa\ufffds no admite actualmente la facturaci\ufffdn desde la aplicaci\ufffdn.";
					}
				else
					{
						System.out.println("TRYING TO FETCH UNKNOWN TEXT SP: " + pText);
					}
				
				return pText;
			}
		
		private static String getTextDeutsch(String pText)
			{
				if(pText.equalsIgnoreCase("failedtoconnectgoogle"))
					{
						pText = "Verbindung zu Google Play konnte nicht hergestellt werden.";
					}
				else if(pText.equalsIgnoreCase("purchasefailederror"))
					{
						pText = "Kaufantrag fehlgeschlagen. Fehler: ";
					}
				else if(pText.equalsIgnoreCase("purchasefailednoerror"))
					{
						pText = "Kaufantrag fehlgeschlagen.";
					}
				else if(pText.equalsIgnoreCase("restorefailedgoogle"))
					{
						pText = "Wiederherstellung der Transaktionsanfrage fehlgeschlagen. Fehler: ";
					}
				else if(pText.equalsIgnoreCase("inappnotsupported"))
					{
						pText = "Sorry, f\ufffdr dein Ger\ufffdt\noder dein Land werden\nderzeit keine\nIn-App-Rechnungsstellungen unterst\ufffdtzt.";
					}
				else
					{
						System.out.println("TRYING TO FETCH UNKNOWN TEXT DE: " + pText);
					}
				
				return pText;
			}
		
		private static String getTextFinnish(String pText)
			{
				if(pText.equalsIgnoreCase("failedtoconnectgoogle"))
					{
						pText = "Yhdist\ufffdminen Google Play kauppaan ep\ufffdonnistui.";
					}
				else if(pText.equalsIgnoreCase("purchasefailederror"))
					{
						pText = "Ostopyynt\ufffd ep\ufffdonnistui. Virhe: ";
					}
				else if(pText.equalsIgnoreCase("purchasefailednoerror"))
					{
						pText = "Ostopyynt\ufffd ep\ufffdonnistui.";
					}
				else if(pText.equalsIgnoreCase("restorefailedgoogle"))
					{
						pText = "Ostosten uudelleenhaku ep\ufffdonnistui. Virhe: ";
					}
				else if(pText.equalsIgnoreCase("inappnotsupported"))
					{
						pText = "Pahoittelut, mutta laitteesi\ntai maasi ei\nt\ufffdll\ufffd hetkell\ufffd tue\npelin sis\ufffdisi\ufffd ostoja.";
					}
				else
					{
						System.out.println("TRYING TO FETCH UNKNOWN TEXT FI: " + pText);
					}
				
				return pText;
			}
		
		private static String getTextItalian(String pText)
			{
				if(pText.equalsIgnoreCase("failedtoconnectgoogle"))
					{
						pText = "Impossibile connettersi a Google Play.";
					}
				else if(pText.equalsIgnoreCase("purchasefailederror"))
					{
						pText = "Richiesta di acquisto non riuscita. Errore: ";
					}
				else if(pText.equalsIgnoreCase("purchasefailednoerror"))
					{
						pText = "Richiesta di acquisto non riuscita.";
					}
				else if(pText.equalsIgnoreCase("restorefailedgoogle"))
					{
						pText = "Richiesta di ripristino transazioni non riuscita. Errore: ";
					}
				else if(pText.equalsIgnoreCase("inappnotsupported"))
					{
						pText = "Siamo spiacenti, il dispositivo \n o il paese \nnon supporta al momento \nla fatturazione in app.";
					}
				else
					{
						System.out.println("TRYING TO FETCH UNKNOWN TEXT IT: " + pText);
					}
				
				return pText;
			}
		
		private static String getTextPortuguese(String pText)
			{
				if(pText.equalsIgnoreCase("failedtoconnectgoogle"))
					{
						pText = "Falha ao conectar ao Google Play.";
					}
				else if(pText.equalsIgnoreCase("purchasefailederror"))
					{
						pText = "Pedido de compra falhou. Erro: ";
					}
				else if(pText.equalsIgnoreCase("purchasefailednoerror"))
					{
						pText = "Pedido de compra falhou.";
					}
				else if(pText.equalsIgnoreCase("restorefailedgoogle"))
					{
						pText = "Pedido para restaurar transa\ufffd\ufffdes falhou. Erro: ";
					}
				else if(pText.equalsIgnoreCase("inappnotsupported"))
					{
						pText = "Desculpe, seu dispositivo\nou pa\ufffds\nn\ufffdo tem suporte\na In-App Billing.";
					}
				else
					{
						System.out.println("TRYING TO FETCH UNKNOWN TEXT PT: " + pText);
					}
				
				return pText;
			}

		/**
		 * Accepts a lower-case name or code and stores the code; matching uses equals, so case
		 * counts: "French" or "FR" reaches the last branch and becomes "en". pLanguage must not be
		 * null, since the first comparison is made on it.
		 */
		public static void setLanguage(String pLanguage)
			{
				mLanguage = pLanguage;
				
				if(mLanguage.equals("french") || mLanguage.equals("fr"))
					{
						mLanguage = "fr";
					}
				else if(mLanguage.equals("spanish") || mLanguage.equals("es"))
					{
						mLanguage = "es";
					}
				else if(mLanguage.equals("english") || mLanguage.equals("en"))
					{
						mLanguage = "en";
					}
				else if(mLanguage.equals("deutsch") || mLanguage.equals("de"))
					{
						mLanguage = "de";
					}
				else if(mLanguage.equals("finnish") || mLanguage.equals("fi"))
					{
						mLanguage = "fi";
					}
				else if(mLanguage.equals("italian") || mLanguage.equals("it"))
					{
						mLanguage = "it";
					}
				else if(mLanguage.equals("portuguese") || mLanguage.equals("pt"))
					{
						mLanguage = "pt";
					}
				else
					{
						mLanguage = "en";
						// Logs the argument rather than mLanguage, which has already been
						// overwritten with "en".
						System.out.println("got unsupported language in java: " + pLanguage);
					}				
			}		
	}
