/*
 * JAXB-bound holder for the cartorio-consultar XML type. It has seven optional string fields, none
 * marked required, mapped by field in the order data, comarca, cartorio, nome, cidade, uf,
 * protocolo.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cartorio-consultar", propOrder = {"data", "comarca", "cartorio", "nome", "cidade", "uf", "protocolo"})
public class CartorioConsultar {

    // Every value, data included, stays a raw string that nothing here parses, trims or checks. An
    // unset field is null and is left out of the XML.
    protected String data;
    protected String comarca;
    // Here cartorio is a String, unlike the CalcularBaixaRequest-typed cartorio fields in the
    // calcularBaixa classes.
    protected String cartorio;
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
