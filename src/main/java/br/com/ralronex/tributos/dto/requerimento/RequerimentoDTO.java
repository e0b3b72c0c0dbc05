/*
 * Holds one requerimento request: entity, fiscal year, cadastro, dates, type, requerente and its
 * items. Bean Validation annotations check these fields, @Caption gives each a label, and Lombok's
 * @Data generates the accessors, equals/hashCode and toString.
 */
package br.com.ralronex.tributos.dto.requerimento;

import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RequerimentoDTO {

    @NotNull
    @Caption("Entidade")
    private Long entidade;

    @NotNull
    @Caption("Exercício")
    private Long exercicio;

    @NotNull
    @Caption("Tipo do Cadastro")
    private Long tipoCadastro;

    @NotNull
    @Caption("Cadastro")
    private Long cadastroGeral;

    @NotNull
    @Caption("Data do Requerimento")
    private LocalDate dataLancamento;

    @NotNull
    @Caption("Data do Vencimento")
    private LocalDate dataVencimento;

    @NotNull
    @Caption("Tipo do Requerimento")
    private Long tipoRequerimento;

    @NotNull
    @Caption("Requerente")
    private Long requerente;

    /**
     * idProcesso and exercicioProcesso carry no constraints, so either may be null.
     */
    private Long idProcesso;

    private Long exercicioProcesso;

    @NotEmpty
    @Caption("Itens do Requerimento")
    private List<RequerimentoItemDTO> itens = new ArrayList<>();

    private List<String> observacoes = new ArrayList<>();

    /**
     * Starts at 0L, so it is only null when explicitly set to null.
     */
    private Long codigoModeloBloquetoSemRegistro = 0L;

    private String processoSei;

    /**
     * Optional key chosen by the client; a repeated request with the same key returns the
     * requerimento already generated instead of a new one.
     */
    private UUID idempotencyKey;

}
