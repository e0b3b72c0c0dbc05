/*
 * JAXB-bound cedente-consulta type whose six string fields are all optional. They are mapped by
 * field in the order nome, codigo, documento, uf, municipio, ativo.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cedente-consulta", propOrder = {"nome", "codigo", "documento", "uf", "municipio", "ativo"})
public class CedenteConsulta {

    // No element here is required, so any subset may be set. Unset fields stay null and are left
    // out when written.
    protected String nome;
    protected String codigo;
    protected String documento;
    protected String uf;
    protected String municipio;
    // The S default lives in the schema mapping only. The Java field starts null, so getAtivo
    // returns null on a new instance until setAtivo is called or a value is read from XML.
    @XmlElement(defaultValue = "S")
    protected String ativo;

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String value) {
        this.documento = value;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String value) {
        this.uf = value;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String value) {
        this.municipio = value;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String value) {
        this.ativo = value;
    }

}
