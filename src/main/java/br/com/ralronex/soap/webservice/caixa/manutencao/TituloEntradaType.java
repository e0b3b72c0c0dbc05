/*
 * Holds the bill (título) of a boleto registration request, which JAXB binds to the
 * titulo_entrada_Type XML element. JAXB reads and writes the protected fields directly because of
 * field access, so each element's name and position come from the field annotations and the
 * propOrder list. The upper-case accessors only get and set each field. Every field has an object
 * type, so null stands for an element that is left out.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The bill (título) of a boleto to be registered: numbers, due date, value, kind, interest, fine, after-due rules, payer and payment rules.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "titulo_entrada_Type", propOrder = {"nossonumero", "numerodocumento", "datavencimento", "valor", "tipoespecie", "flagaceite", "dataemissao", "jurosmora", "posvencimento", "codigomoeda", "pagador", "multa", "recibopagador", "tipo", "pagamento"})
public class TituloEntradaType {

    // required = true marks the element as mandatory in the schema, but this class does not check
    // it: a null here is simply not written when marshalling.
    @XmlElement(name = "NOSSO_NUMERO", required = true)
    protected Long nossonumero;

    @XmlElement(name = "NUMERO_DOCUMENTO", required = true)
    protected String numerodocumento;

    // Bound as an xs:date, so only the date part of the calendar belongs in the element.
    @XmlElement(name = "DATA_VENCIMENTO", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar datavencimento;

    // The scale of this BigDecimal is kept as the caller sets it; nothing here rounds the value.
    @XmlElement(name = "VALOR", required = true)
    protected BigDecimal valor;

    @XmlElement(name = "TIPO_ESPECIE", required = true)
    protected Short tipoespecie;

    @XmlElement(name = "FLAG_ACEITE", required = true)
    protected String flagaceite;

    // This is one of the optional elements, together with MULTA, RECIBO_PAGADOR, TIPO and
    // PAGAMENTO. It is omitted from the XML when left null.
    @XmlElement(name = "DATA_EMISSAO")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataemissao;

    // The nested types are themselves JAXB-bound and are marshalled in place as child elements.
    @XmlElement(name = "JUROS_MORA", required = true)
    protected JurosMoraType jurosmora;

    @XmlElement(name = "POS_VENCIMENTO", required = true)
    protected PosVencimentoType posvencimento;

    @XmlElement(name = "CODIGO_MOEDA", required = true)
    protected Short codigomoeda;

    @XmlElement(name = "PAGADOR", required = true)
    protected PagadorType pagador;

    @XmlElement(name = "MULTA")
    protected MultaType multa;

    @XmlElement(name = "RECIBO_PAGADOR")
    protected ReciboPagadorType recibopagador;

    // TIPO is the fourteenth name in propOrder. Moving this field in the class does not move the
    // element; only changing propOrder does.
    @XmlElement(name = "TIPO")
    protected TIPOTYPE tipo;

    @XmlElement(name = "PAGAMENTO")
    protected PagamentoType pagamento;

    // With field access, JAXB does not call these accessors, so renaming them leaves the XML
    // unchanged.
    public Long getNOSSONUMERO() {
        return nossonumero;
    }

    public void setNOSSONUMERO(Long value) {
        this.nossonumero = value;
    }

    public String getNUMERODOCUMENTO() {
        return numerodocumento;
    }

    public void setNUMERODOCUMENTO(String value) {
        this.numerodocumento = value;
    }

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

    public Short getTIPOESPECIE() {
        return tipoespecie;
    }

    public void setTIPOESPECIE(Short value) {
        this.tipoespecie = value;
    }

    public String getFLAGACEITE() {
        return flagaceite;
    }

    public void setFLAGACEITE(String value) {
        this.flagaceite = value;
    }

    public XMLGregorianCalendar getDATAEMISSAO() {
        return dataemissao;
    }

    public void setDATAEMISSAO(XMLGregorianCalendar value) {
        this.dataemissao = value;
    }

    public JurosMoraType getJUROSMORA() {
        return jurosmora;
    }

    public void setJUROSMORA(JurosMoraType value) {
        this.jurosmora = value;
    }

    public PosVencimentoType getPOSVENCIMENTO() {
        return posvencimento;
    }

    public void setPOSVENCIMENTO(PosVencimentoType value) {
        this.posvencimento = value;
    }

    public Short getCODIGOMOEDA() {
        return codigomoeda;
    }

    public void setCODIGOMOEDA(Short value) {
        this.codigomoeda = value;
    }

    public PagadorType getPAGADOR() {
        return pagador;
    }

    public void setPAGADOR(PagadorType value) {
        this.pagador = value;
    }

    public MultaType getMULTA() {
        return multa;
    }

    public void setMULTA(MultaType value) {
        this.multa = value;
    }

    public ReciboPagadorType getRECIBOPAGADOR() {
        return recibopagador;
    }

    public void setRECIBOPAGADOR(ReciboPagadorType value) {
        this.recibopagador = value;
    }

    public TIPOTYPE getTIPO() {
        return tipo;
    }

    public void setTIPO(TIPOTYPE value) {
        this.tipo = value;
    }

    public PagamentoType getPAGAMENTO() {
        return pagamento;
    }

    public void setPAGAMENTO(PagamentoType value) {
        this.pagamento = value;
    }
}
