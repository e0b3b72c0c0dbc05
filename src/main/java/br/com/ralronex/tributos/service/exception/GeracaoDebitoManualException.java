/*
 * Unchecked exception for validation failures during manual debt generation, such as a missing
 * registry, debt, correction method or tax, a duplicated tax, or a tax total that differs from the
 * installment total. Every factory builds its text with String.format and calls the single-message
 * constructor; templates are private constants or inline literals.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;

public class GeracaoDebitoManualException extends RuntimeException {

    private static final String CADASTRO_NOT_FOUND = "Cadastro %d/%d não encontrado.";

    private static final String FORMACORRECAO_NOT_FOUND = "Forma de correção %d não encontrada.";

    private static final String DIVIDA_NOT_FOUND = "Dívida %d não encontrada no exercício %d e entidade %d.";

    /**
     * %.2f rounds each BigDecimal to two decimals with HALF_UP, so 10.005 prints as 10.01 and
     * amounts differing beyond the second decimal may print alike; the decimal separator follows
     * the default locale.
     */
    private static final String VALOR_PARCELA_DIFERENTE_TRIBUTO = "Valor total dos tributos %.2f difere do valor das parcelas %.2f.";

    private static final String TRIBUTO_SEM_RELACAO_DIVIDA = "Tributo %s informado não pertence a dívida %d.";

    private static final String TRIBUTO_NOT_FOUND = "Tributo %s não encontrado no exercício %d e entidade %d.";

    private static final String TRIBUTO_SEM_VALOR = "Não existem valores lançados no tributo.";

    private static final String TRIBUTO_DUPLICADO = "Tributo %s duplicado.";

    private static final String DEBITO_ISS_ESTIMADO_OU_ISS_SOCIEDADE_CIVIL_NOT_FOUND = "Débito de ISS Estimado / Sociedade Civl não encontrado";

    public GeracaoDebitoManualException(String message) {
        super(message);
    }

    public static GeracaoDebitoManualException cadastroNotFound(Long tipoCadastro, Long cadastroGeral){
        return new GeracaoDebitoManualException(String.format(CADASTRO_NOT_FOUND, tipoCadastro, cadastroGeral));
    }

    /**
     * Parameters arrive as entity, exercise, debt but are passed as debt, exercise, entity to
     * match the template order.
     */
    public static GeracaoDebitoManualException dividaNotFound(Long entidade, Long exercicio, Long divida){
        return new GeracaoDebitoManualException(String.format(DIVIDA_NOT_FOUND, divida, exercicio, entidade));
    }

    public static GeracaoDebitoManualException valorParcelaDifereTributo(BigDecimal valorTributo, BigDecimal valorParcela) {
        return new GeracaoDebitoManualException(String.format(VALOR_PARCELA_DIFERENTE_TRIBUTO, valorTributo, valorParcela));
    }

    public static GeracaoDebitoManualException formaCorrecaoNotFound(Long idForma) {
        return new GeracaoDebitoManualException(String.format(FORMACORRECAO_NOT_FOUND, idForma));
    }

    public static GeracaoDebitoManualException tributoSemRelacaoDivida(String tributo, Long divida) {
        return new GeracaoDebitoManualException(String.format(TRIBUTO_SEM_RELACAO_DIVIDA, tributo, divida));
    }

    /**
     * Unlike dividaNotFound, the parameters already follow the template order: tax, exercise,
     * entity.
     */
    public static GeracaoDebitoManualException tributoNotFound(String tributo, Long exercicio, Long entidade) {
        return new GeracaoDebitoManualException(String.format(TRIBUTO_NOT_FOUND, tributo, exercicio, entidade));
    }

    public static GeracaoDebitoManualException tributoSemValor() {
        return new GeracaoDebitoManualException(TRIBUTO_SEM_VALOR);
    }

    public static GeracaoDebitoManualException tributoDuplicado(String tributo) {
        return new GeracaoDebitoManualException(String.format(TRIBUTO_DUPLICADO, tributo));
    }

    /**
     * Inline template: the tax id fills %s as text while the existing debt id fills the numeric
     * %d.
     */
    public static GeracaoDebitoManualException tributoNaoExisteNoDebito(String id, Long idDebito) {
        return new GeracaoDebitoManualException(String.format("O tributo %s não está presente no débito já existente %d", id, idDebito));
    }

    public static GeracaoDebitoManualException parcelaNotFound(Long id) {
        return new GeracaoDebitoManualException(String.format("A parcela %d não está presente no débito manual informado", id));
    }

    /**
     * Reads tipoCadastro.getDescricao(), so a null argument throws NullPointerException before any
     * exception is built.
     */
    public static GeracaoDebitoManualException tipoCadastroInvalido(TipoCadastro tipoCadastro) {
        return new GeracaoDebitoManualException(String.format("O Tipo de cadastro %s não permite emissão de débito de ISS.", tipoCadastro.getDescricao()));
    }

    public static GeracaoDebitoManualException debitoISSEstimadoOuSociedadeCivilNaoEncontrado(){
        return new GeracaoDebitoManualException(DEBITO_ISS_ESTIMADO_OU_ISS_SOCIEDADE_CIVIL_NOT_FOUND);
    }
}
