package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoInconsistencia;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * Resumo do calculo em relacao ao contribuinte
 */
@Data
public class CalculoCadastroResumidoDTO {

    /**
     * Identificacao do calculo de contribuinte
     */
    private Long id;

    /**
     * Identificador do cadastro referenciado
     */
    private Long idCadastro;

    /**
     * referencia tipo de cadastro
     */
    private TipoCadastro tipoCadastro;

    /**
     * Identificacao do cadastro geral
     */
    private Long cadastroGeral;

    /**
     * CPF/CNPJ do contribuinte
     */
    private String cpfCnpj;

    /**
     * Nome do contribuinte referenciado
     */
    private String nome;

    /**
     * valor de imposto calculado
     */
    private BigDecimal valorCalculado = BigDecimal.ZERO;

    /**
     * valor de deducoes aplicadas
     */
    private BigDecimal valorDeducoes = BigDecimal.ZERO;

    /**
     * valor do imposto calculo (apos deducoes)
     */
    private BigDecimal valorTotal = BigDecimal.ZERO;

    /**
     * referencia a origem do calculo
     */
    private Long divida;

    /**
     * descricao da origem do calculo
     */
    private String descricaoDivida;

    /**
     * referencia ao imposto gerado para cobranca
     */
    private Long idDebito;

    /**
     * referencia ao calculo originador desta dívida
     */
    private CalculoCadastroResumidoDTO calculoCadastroOrigem;

    /**
     * lista de resultados do calculo
     */
    private List<CalculoResultadoResumidoDTO> resultados = new ArrayList<>();

    /**
     * lista de inconsistencias resultantes do calculo
     */
    private List<CalculoInconsistencia> inconsistencias = new ArrayList<>();


    /**
     * Expects the calculation, its cadastro, that cadastro's pessoa and its divida to be non-null.
     * Only the debit and the originating calculation may be absent.
     */
    public static CalculoCadastroResumidoDTO from(CalculoCadastro calculoCadastro) {
        final var dto = new CalculoCadastroResumidoDTO();

        dto.id = calculoCadastro.getId();
        dto.idCadastro = calculoCadastro.getCadastro().getId();
        dto.tipoCadastro = calculoCadastro.getCadastro().getTipoCadastro();
        dto.cadastroGeral = calculoCadastro.getCadastro().getCadastroGeral();
        dto.cpfCnpj = calculoCadastro.getCadastro().getPessoa().getCnpjCpf();
        dto.nome = calculoCadastro.getCadastro().getPessoa().getNome();
        // Replaces the default empty list, with one summary per result in the same order.
        dto.setResultados(calculoCadastro.getResultados().stream().map(CalculoResultadoResumidoDTO::from).collect(Collectors.toList()));
        dto.setInconsistencias(calculoCadastro.getInconsistencias());
        // These setters replace the ZERO defaults, so a null value on the entity ends up as null
        // here, not zero.
        dto.setValorCalculado(calculoCadastro.getValorCalculado());
        dto.setValorDeducoes(calculoCadastro.getValorDeducoes());
        dto.setValorTotal(calculoCadastro.getValorTotal());
        dto.setDivida(calculoCadastro.getDivida().getDivida());
        dto.setDescricaoDivida(calculoCadastro.getDivida().getDescricao());
        // With no debit generated, idDebito stays null.
        Optional.ofNullable(calculoCadastro.getDebito())
                .ifPresent(debito -> dto.setIdDebito(debito.getId()));
        // Recurses along the chain of originating calculations, so each ancestor is summarised in
        // turn until one has no origin; the depth of the result equals the length of that chain.
        Optional.ofNullable(calculoCadastro.getCalculoCadastroOrigem())
                .ifPresent(calculoCadastroOrigem -> dto.setCalculoCadastroOrigem(CalculoCadastroResumidoDTO.from(calculoCadastroOrigem)));

        return dto;
    }

}
