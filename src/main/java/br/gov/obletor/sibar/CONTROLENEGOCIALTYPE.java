/*
 * JAXB binds this class by field: each protected field maps to the element named in its
 * @XmlElement and is written in the propOrder sequence, while the upper-case getters and setters
 * only read and write those fields.
 */
package br.gov.obletor.sibar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Business-control entry of a bus answer: where the return came from, its code ("0" is success) and message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CONTROLE_NEGOCIAL_TYPE", propOrder = {"origemretorno", "codretorno", "msgretorno", "mensagens"})
public class CONTROLENEGOCIALTYPE {

    // None of these four elements is marked required, so any of them may be absent and stay null
    // after unmarshalling.
    @XmlElement(name = "ORIGEM_RETORNO")
    protected String origemretorno;

    @XmlElement(name = "COD_RETORNO")
    protected String codretorno;

    @XmlElement(name = "MSG_RETORNO")
    protected String msgretorno;

    // Nested block that holds a single RETORNO text.
    @XmlElement(name = "MENSAGENS")
    protected MensagensControleNegocialType mensagens;

    public String getORIGEMRETORNO() {
        return origemretorno;
    }

    public void setORIGEMRETORNO(String value) {
        this.origemretorno = value;
    }

    // Kept as text, so a success check compares it with "0" as a string, not as a number.
    public String getCODRETORNO() {
        return codretorno;
    }

    public void setCODRETORNO(String value) {
        this.codretorno = value;
    }

    public String getMSGRETORNO() {
        return msgretorno;
    }

    public void setMSGRETORNO(String value) {
        this.msgretorno = value;
    }

    public MensagensControleNegocialType getMENSAGENS() {
        return mensagens;
    }

    public void setMENSAGENS(MensagensControleNegocialType value) {
        this.mensagens = value;
    }
}
