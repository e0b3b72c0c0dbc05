/*
 * Binds the two print format constants to their lowercase XML strings.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FormatoImpressao")
@XmlEnum
public enum FormatoImpressao {

    @XmlEnumValue("pdf")
    PDF("pdf"),
    @XmlEnumValue("html")
    HTML("html");
    private final String value;

    FormatoImpressao(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Performs a case-sensitive linear search: fromValue("pdf") gives PDF, while "PDF" or null
     * matches nothing and throws IllegalArgumentException with the input as the message.
     */
    public static FormatoImpressao fromValue(String v) {
        for (FormatoImpressao c: FormatoImpressao.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
