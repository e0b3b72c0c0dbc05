/*
 * JAXB binds the fields directly, and @XmlSeeAlso registers the four subclasses, so a context
 * built for this base also knows each operation's answer type. The header is the only required
 * element. The return code, origin and message stay null when the answer leaves them out.
 */
package br.gov.obletor.sibar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of every answer of the bus: the header and the bus-level return code ("00" is success), origin and message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SERVICO_SAIDA_TYPE", propOrder = {"header", "codretorno", "origemretorno", "msgretorno"})
@XmlSeeAlso({ br.com.ralronex.soap.webservice.caixa.manutencao.ServicoSaidaNegocialType.class,
    br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode.ServicoSaidaNegocialType.class,
    br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode.ServicoSaidaNegocialType.class,
    br.com.ralronex.soap.webservice.caixa.ServicoSaidaNegocialType.class })
public class SERVICOSAIDATYPE {

    // The namespace is set explicitly, so HEADER is matched only in the sibar namespace; a header
    // element in another namespace is not bound and leaves this null.
    @XmlElement(name = "HEADER", required = true, namespace = "http://obletor.gov.br/sibar")
    protected HEADERBARRAMENTOTYPE header;

    // The order here differs from CONTROLE_NEGOCIAL: the return code comes before the origin.
    @XmlElement(name = "COD_RETORNO")
    protected String codretorno;

    @XmlElement(name = "ORIGEM_RETORNO")
    protected String origemretorno;

    @XmlElement(name = "MSG_RETORNO")
    protected String msgretorno;

    public HEADERBARRAMENTOTYPE getHEADER() {
        return header;
    }

    public void setHEADER(HEADERBARRAMENTOTYPE value) {
        this.header = value;
    }

    // Kept as text, so success means the string "00"; a numeric compare would also accept "0".
    public String getCODRETORNO() {
        return codretorno;
    }

    public void setCODRETORNO(String value) {
        this.codretorno = value;
    }

    public String getORIGEMRETORNO() {
        return origemretorno;
    }

    public void setORIGEMRETORNO(String value) {
        this.origemretorno = value;
    }

    public String getMSGRETORNO() {
        return msgretorno;
    }

    public void setMSGRETORNO(String value) {
        this.msgretorno = value;
    }
}
