/*
 * JAXB-bound holder for the cartorio-movimento type. It has the same optional string fields as
 * CartorioConsultar plus codigo, which sits between cartorio and nome in the element order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cartorio-movimento", propOrder = {"data", "comarca", "cartorio", "codigo", "nome", "cidade", "uf", "protocolo"})
public class CartorioMovimento {

    // Each field is an optional String that starts null. A null field is omitted when written, and
    // an absent element leaves the field null when read.
    protected String data;
    protected String comarca;
    protected String cartorio;
    // This field is the one CartorioConsultar lacks. Because propOrder lists it fourth, moving it
    // in that list changes the element order in the XML.
    protected String codigo;
    protected String nome;
    protected String cidade;
    protected String uf;
    protected String protocolo;

    public String getData() {
        return data;
    }

    public void setData(String value) {
        this.data = value;
    }

    public String getComarca() {
        return comarca;
    }

    public void setComarca(String value) {
        this.comarca = value;
    }

    public String getCartorio() {
        return cartorio;
    }

    public void setCartorio(String value) {
        this.cartorio = value;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String value) {
        this.cidade = value;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String value) {
        this.uf = value;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String value) {
        this.protocolo = value;
    }

}
