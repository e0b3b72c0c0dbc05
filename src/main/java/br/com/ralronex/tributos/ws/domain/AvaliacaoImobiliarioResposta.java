/*
 * A mutable result bean with a sequence number, an evaluation date, five BigDecimal amounts and a
 * String flag. Each field is set and read independently through plain accessors, with no
 * validation or derived values. Any field may stay null until it is set. It has no JAXB
 * annotations, so it binds no XML names itself.
 */
package br.com.ralronex.tributos.ws.domain;

import java.math.BigDecimal;
import java.util.Date;

public class AvaliacaoImobiliarioResposta {
    
    private Integer sequencia;
    /**
     * java.util.Date is mutable, and the getter and setter pass the same reference through. A
     * caller that changes the returned Date therefore changes this object's state as well.
     */
    private Date dataAvaliacao;
    /**
     * BigDecimal values are immutable, so sharing them is harmless. Compare them with compareTo
     * rather than equals, because equals also compares scale: 1.0 and 1.00 are not equal under it.
     */
    private BigDecimal valorVenalTerritorial;
    private BigDecimal valorVenalPredial;
    private BigDecimal valorVenalTerritorialITBI;
    private BigDecimal valorVenalPredialITBI;
    private BigDecimal valorVenalCondominio;
    /**
     * Kept as a String rather than a Boolean, and stored exactly as given with no check on its
     * content.
     */
    private String informadoManual;
    
    
    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer pSequencia) {
        sequencia = pSequencia;
    } 
    
    public Date getDataAvaliacao() {
        return dataAvaliacao;
    }

    public void setDataAvaliacao(Date pDataAvaliacao) {
        dataAvaliacao = pDataAvaliacao;
    }


    public BigDecimal getValorVenalTerritorial() {
        return valorVenalTerritorial;
    }

    public void setValorVenalTerritorial(BigDecimal pValorVenalTerritorial) {
        valorVenalTerritorial = pValorVenalTerritorial;
    }

    public BigDecimal getValorVenalPredial() {
        return valorVenalPredial;
    }

    public void setValorVenalPredial(BigDecimal pValorVenalPredial) {
        valorVenalPredial = pValorVenalPredial;
    }    
    
    public BigDecimal getValorVenalTerritorialITBI() {
        return valorVenalTerritorialITBI;
    }

    public void setValorVenalTerritorialITBI(BigDecimal pValorVenalTerritorialITBI) {
        valorVenalTerritorialITBI = pValorVenalTerritorialITBI;
    }
    
    public BigDecimal getValorVenalPredialITBI() {
        return valorVenalPredialITBI;
    }

    public void setValorVenalPredialITBI(BigDecimal pValorVenalPredialITBI) {
        valorVenalPredialITBI = pValorVenalPredialITBI;
    }    
    
    public BigDecimal getValorVenalCondominio() {
        return valorVenalCondominio;
    }

    public void setValorVenalCondominio(BigDecimal pValorVenalCondominio) {
        valorVenalCondominio = pValorVenalCondominio;
    }        

    public String getInformadoManual() {
        return informadoManual;
    }

    public void setInformadoManual(String pInformadoManual) {
        this.informadoManual = pInformadoManual;
    }
    


    

    
}
