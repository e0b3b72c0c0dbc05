/*
 * Binds the main QRCODE structure sent inside DadosEntradaNegocialType: amounts and dates plus
 * nested JurosType, DevedorType, MultaType, DescontoType and MensagensType blocks. JAXB writes
 * elements in the propOrder listed and reads fields directly, so reordering fields in the class
 * leaves the XML unchanged while editing propOrder changes it. The required flags on
 * DATA_VENCIMENTO, VALOR, JUROS_MORA and DEVEDOR shape a generated schema only; these setters
 * accept null, and a null element is simply left out.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "qrcode_Type", propOrder = {
    "datavencimento",
    "valor",
    "dataemissao",
    "jurosmora",
    "valorabatimento",
    "diasposvencimento",
    "devedor",
    "multa",
    "desconto",
    "mensagens"
})
public class QrcodeType {

    @XmlElement(name = "DATA_VENCIMENTO", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar datavencimento;
    // BigDecimal keeps the scale it is given, so 10.5 and 10.50 are written as different text.
    @XmlElement(name = "VALOR", required = true)
    protected BigDecimal valor;
    @XmlElement(name = "DATA_EMISSAO")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataemissao;
    @XmlElement(name = "JUROS_MORA", required = true)
    protected JurosType jurosmora;
    @XmlElement(name = "VALOR_ABATIMENTO")
    protected BigDecimal valorabatimento;
    // A primitive short, so DIAS_POS_VENCIMENTO is always written, as 0 when never set, and values
    // above 32767 cannot be held.
    @XmlElement(name = "DIAS_POS_VENCIMENTO")
    protected short diasposvencimento;
    @XmlElement(name = "DEVEDOR", required = true)
    protected DevedorType devedor;
    // Nested blocks are held by reference, so one instance set on two parents is written under
    // both.
    @XmlElement(name = "MULTA")
    protected MultaType multa;
    @XmlElement(name = "DESCONTO")
    protected DescontoType desconto;
    @XmlElement(name = "MENSAGENS")
    protected MensagensType mensagens;

    public XMLGregorianCalendar getDATAVENCIMENTO() {
        return datavencimento;
    }

    public void setDATAVENCIMENTO(XMLGregorianCalendar value) {
        this.datavencimento = value;
    }

    public BigDecimal getVALOR() {
        return valor;
    }

    public void setVALOR(BigDecimal value) {
        this.valor = value;
    }

    public XMLGregorianCalendar getDATAEMISSAO() {
        return dataemissao;
    }

    public void setDATAEMISSAO(XMLGregorianCalendar value) {
        this.dataemissao = value;
    }

    public JurosType getJUROSMORA() {
        return jurosmora;
    }

    public void setJUROSMORA(JurosType value) {
        this.jurosmora = value;
    }

    public BigDecimal getVALORABATIMENTO() {
        return valorabatimento;
    }

    public void setVALORABATIMENTO(BigDecimal value) {
        this.valorabatimento = value;
    }

    public short getDIASPOSVENCIMENTO() {
        return diasposvencimento;
    }

    public void setDIASPOSVENCIMENTO(short value) {
        this.diasposvencimento = value;
    }

    public DevedorType getDEVEDOR() {
        return devedor;
    }

    public void setDEVEDOR(DevedorType value) {
        this.devedor = value;
    }

    public MultaType getMULTA() {
        return multa;
    }

    public void setMULTA(MultaType value) {
        this.multa = value;
    }

    public DescontoType getDESCONTO() {
        return desconto;
    }

    public void setDESCONTO(DescontoType value) {
        this.desconto = value;
    }

    public MensagensType getMENSAGENS() {
        return mensagens;
    }

    public void setMENSAGENS(MensagensType value) {
        this.mensagens = value;
    }

}
