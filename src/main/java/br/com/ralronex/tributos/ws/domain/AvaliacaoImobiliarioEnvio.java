/*
 * A mutable bean holding a userKey plus two Integer fields, with plain getters and setters. It has
 * no JAXB annotations, unlike the Gera classes beside it, so it fixes no XML element names.
 */
package br.com.ralronex.tributos.ws.domain;

public class AvaliacaoImobiliarioEnvio {

	
    private String userKey;
    private Integer tipoCadastro;
    /**
     * Integer here, while GeraCertidaoQuitacaoITBIEnvio keeps its cadastroGeral as a Long, so
     * copying between the two needs a conversion.
     */
    private Integer cadastroGeral;
	

    
    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String pUserKey) {
        userKey = pUserKey;
    }   
    
    public Integer getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(Integer pTipoCadastro) {
        tipoCadastro = pTipoCadastro;
    }
        
    public Integer getCadastroGeral() {
        return cadastroGeral;
    }

    public void setCadastroGeral(Integer pCadastroGeral) {
        cadastroGeral = pCadastroGeral;
    }            
    
    
    
    
    
    
    
    
    
}
