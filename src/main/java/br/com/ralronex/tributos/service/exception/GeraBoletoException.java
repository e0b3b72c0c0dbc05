/*
 * Unchecked exception for failures while issuing a payment slip (boleto), with one static factory
 * per rejection reason. Each factory fills a String.format template with the debt's identifying
 * numbers and passes it to the single-message constructor, mostly through message. Templates with
 * several placeholders depend on the exact argument order the factories supply, so a template and
 * its factory must change together.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoDTO;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

public class GeraBoletoException extends RuntimeException {

    /**
     * Expects the debt situation as a string, then four numeric ids: exercise, debt, sub-debt and
     * installment.
     */
    private static final String SITUACAO_PARCELA_INVALIDA = "Não é possível emitir boleto para débito em %s. Exercício %d, Dívida %d, SubDivida %d, Parcela %d.";
    private static final String GUIA_NAO_EMITE_BOLETO = "Dívida %d do exercício %d configurada para não emitir boleto.";
    private static final String SOLICITACAO_APROVACAO = "Há Débitos que possuem solicitação de aprovação de cancelamento pendente: ";
    private static final String DEBITO_NAO_ENCONTRADO = "Não foi encontrado débito disponível para geração do boleto.";
    /**
     * Five %d placeholders, filled by debitoAjuizadoEletronicamente in order: registry type,
     * general registry, debt, sub-debt and installment; the exercise is not part of this text.
     */
    private static final String AJUIZAMENTO_ELETRONICO = "Esta parcela pertence a um Ajuizamento eletrônico, portanto, só pode ser emitida através da tela de (re)parcelamento. " +
            "Cadastro: %d/%d, Dívida: %d, Sub: %d e Parcela: %d.";
    public static final String DATA_REFERENCIA_MENOR = "A data de referência informada é menor que a data atual";
    public static final String PARAMETRO_SUPER_SIMPLES = "O parâmetro 'supersimples' não está configurado para a dívida %d";
    public static final String DEBITO_ORIUNDO_REPARC_POR_CONTRIBUINTE = "O débito é de um parcelamento por contribuinte e não pode " +
            "ser emitido por essa tela.";
    
    /**
     * Nine placeholders: six %d ids followed by three %s dates, which LocalDate.toString renders
     * in ISO yyyy-MM-dd form.
     */
    public static final String DEBITO_VENCIMENTO_FORA_FAIXA_PERMITIDA = "O vencimento do débito de cadastro: %d/%d, exercício: %d, dívida: %d, " +
            "sub: %d e parcela: %d está fora da faixa permitida. Seu vencimento é %s, mas a faixa permitida é entre %s e %s (hoje).";

    public GeraBoletoException(String descricao) {
        super(descricao);
    }

    /**
     * Builds the message from the DTO's getters; each must yield an integral value or null,
     * because %d rejects other types with IllegalFormatConversionException.
     */
    public static GeraBoletoException debitoAjuizadoEletronicamente(DebitoEmAbertoDTO debitoParcelaReceitaDTO) {
        return message(String.format(AJUIZAMENTO_ELETRONICO, debitoParcelaReceitaDTO.getTipoCadastro(),
                debitoParcelaReceitaDTO.getCadastroGeral(), debitoParcelaReceitaDTO.getDivida(),
                debitoParcelaReceitaDTO.getSubDivida(), debitoParcelaReceitaDTO.getParcela()));
    }

    /**
     * Uses the message saying no available debt was found for slip generation.
     */
    public static GeraBoletoException debitoNaoEmiteBoleto() {
        return new GeraBoletoException(DEBITO_NAO_ENCONTRADO);
    }

    public static GeraBoletoException debitoReparcelamentoPorContribuinte() {
        return new GeraBoletoException(DEBITO_ORIUNDO_REPARC_POR_CONTRIBUINTE);
    }

    /**
     * Arguments map positionally: the six ids fill the %d slots, then vencimento, dataInicial and
     * dataFinal fill the %s slots, with dataFinal labelled as today in the text.
     */
    public static GeraBoletoException vencimentoForaDaFaixaPermitida(Long tipoCadastro, Long cadastroGeral, Long exercicio, Long divida,
        Long subDivida, Long parcela, LocalDate vencimento, LocalDate dataInicial, LocalDate dataFinal) {
        return new GeraBoletoException(String.format(DEBITO_VENCIMENTO_FORA_FAIXA_PERMITIDA, tipoCadastro, cadastroGeral, exercicio, divida,
                subDivida, parcela, vencimento, dataInicial, dataFinal));
    }

    public static GeraBoletoException message(String message) {
        return new GeraBoletoException(message);
    }

    /**
     * situacaoDebito fills the leading %s, so it is shown as text rather than as a code number.
     */
    public static GeraBoletoException situacaoParcelaInvalida(String situacaoDebito, Long exercicio, Long divida, Long subDivida, Long parcela) {
        return message(String.format(SITUACAO_PARCELA_INVALIDA, situacaoDebito, exercicio, divida, subDivida, parcela));
    }

    /**
     * The template reads debt before exercise, which matches this parameter order.
     */
    public static GeraBoletoException guiaNaoEmiteBoleto(Long divida, Long exercicio){
        return message(String.format(GUIA_NAO_EMITE_BOLETO, divida, exercicio));
    }
    
    /**
     * Appends the formatted debt list to the pending-approval prefix; an empty list yields the
     * prefix followed by nothing.
     */
    public static GeraBoletoException debitoPossuiSolicitacaoAprovacao(List<DebitoParcelaTributoDTO> debitoParcelaTributoDTOs){
        return message(SOLICITACAO_APROVACAO + formataDebitos(debitoParcelaTributoDTOs));
    }

    /**
     * Maps each DTO to a one-line description, drops repeated strings with distinct so two DTOs
     * with equal ids appear once, and joins the rest with " | ".
     */
    private static String formataDebitos(List<DebitoParcelaTributoDTO> debitoParcelaTributoDTOs) {
        return debitoParcelaTributoDTOs.stream()
                .map(debito -> String.format("Cadastro: %d/%d, Exercício: %d, Dívida: %d, SubDivida: %d, Parcela: %d",
                        debito.getTipoCadastro(), debito.getCadastroGeral(), debito.getExercicio()
                        , debito.getDivida(), debito.getSubDivida(), debito.getParcela()))
                .distinct()
                .collect(Collectors.joining(" | "));
    }

    public static GeraBoletoException dataReferenciaMenor() {
        return message(DATA_REFERENCIA_MENOR);
    }

    public static GeraBoletoException parametroSuperSimples(Long divida) {
        return message(String.format(PARAMETRO_SUPER_SIMPLES, divida));
    }
}
