/*
 * Unchecked exception for missing data when computing or validating a slip's bank identifier
 * (nosso número) and its linked agreement, bank, wallet, branch and account settings. Each static
 * factory passes a public template to message, which wraps it in a new instance; factories taking
 * a Long format it into the template's single %d placeholder. Because the constants are public,
 * callers can also reuse the same texts directly.
 */
package br.com.ralronex.tributos.service.exception;

public class NossoNumeroException extends RuntimeException {
    
    public static final String ENTIDADE_NOTFOUND = "Código da entidade não foi definido";
    public static final String EXERCICIOBOLETO_NOTFOUND = "Exercício do boleto não foi definido";
    public static final String NUMEROBOLETO_NOTFOUND = "Número do boleto não foi definido";
    public static final String MODELOBOLETO_NOTFOUND = "Modelo do boleto não foi definido";
    /**
     * Only this template takes the slip-model id; the other %d templates below take the agreement
     * (convênio) id.
     */
    public static final String CONVENIO_NOTFOUND = "Convênio não informado para o modelo de boleto %d";
    public static final String NUMEROCONVENIO_NOTFOUND = "Número do convênio não informado para o convênio %d";
    public static final String CARTEIRA_NOTFOUND = "Código da carteira não definido para o convênio %d";
    public static final String BANCO_NOTFOUND = "Banco não configurado para o convênio %d";
    public static final String DATAEMISSAO_NOTFOUND = "Data de emissão do boleto não foi definido";
    public static final String NOSSONUMERO_NOTFOUND = "Nosso número do boleto não informado";
    public static final String LINHADIGITAVEL_NOTFOUND = "Linha digitável do boleto não foi informado";
    public static final String CODIGOCEDENTE_NOTFOUND = "Código do cedente não configurado no convênio %d";
    public static final String AGENCIA_NOTFOUND = "Numero da Agência não configurado no convênio %d";
    public static final String CONTABANCARIA_NOTFOUND = "Conta Bancária não configurada no convênio %d";
    
    public NossoNumeroException(String message) {
        super(message);
    }

    /**
     * The no-argument form uses the missing nosso número text, which no static factory below
     * covers.
     */
    public NossoNumeroException(){
        this(NOSSONUMERO_NOTFOUND);
    }

    /**
     * Every factory below builds its instance through this method; it also wraps any arbitrary
     * text.
     */
    public static NossoNumeroException message(String message){
        return new NossoNumeroException(message);
    }

    public static NossoNumeroException entidadeNotDefined(){
        return message(ENTIDADE_NOTFOUND);
    }

    public static NossoNumeroException exercicioBoletoNotFound(){
        return message(EXERCICIOBOLETO_NOTFOUND);
    }

    public static NossoNumeroException numeroBoletoNotFound(){
        return message(NUMEROBOLETO_NOTFOUND);
    }

    public static NossoNumeroException modeloBoletoNotFound(){
        return message(MODELOBOLETO_NOTFOUND);
    }
    
    /**
     * A null modeloBoleto is printed as the text null, since %d accepts a null argument.
     */
    public static NossoNumeroException convenioNotFound(Long modeloBoleto){
        return message(String.format(CONVENIO_NOTFOUND, modeloBoleto));
    }

    /**
     * As with the other agreement factories, the id fills the single %d slot, so 42 yields "Banco
     * não configurado para o convênio 42".
     */
    public static NossoNumeroException bancoNotFound(Long convenio){
        return message(String.format(BANCO_NOTFOUND, convenio));
    }

    public static NossoNumeroException dataEmissaoNotFound(){
        return message(DATAEMISSAO_NOTFOUND);
    }

    public static NossoNumeroException numeroConvenioNotFound(Long convenio){
        return message(String.format(NUMEROCONVENIO_NOTFOUND, convenio));
    }

    public static NossoNumeroException carteiraNotFound(Long convenio){
        return message(String.format(CARTEIRA_NOTFOUND, convenio));
    }

    public static NossoNumeroException linhaDigitavelNotFound(){
        return message(LINHADIGITAVEL_NOTFOUND);
    }

    public static NossoNumeroException codigoCedenteNotFound(Long convenio){
        return message(String.format(CODIGOCEDENTE_NOTFOUND, convenio));
    }
    
    public static NossoNumeroException agenciaNotFound(Long convenio){
        return message(String.format(AGENCIA_NOTFOUND, convenio));
    }
    
    public static NossoNumeroException contaBancariaNotFound(Long convenio){
        return message(String.format(CONTABANCARIA_NOTFOUND, convenio));
    }
}
