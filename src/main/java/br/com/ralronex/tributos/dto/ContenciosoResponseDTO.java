/*
 * Flattens a Contencioso entity into a read model. Identifiers and process references are copied
 * directly, status enums become description text, and cadastro geral data is lifted one level up.
 * The debits are condensed into text lists. The static `of` factory is the only place the shown
 * code fills the object: it sets the plain fields first and then hands the debit summary to the
 * private helper.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoContenciosoEnum;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoContencioso;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class ContenciosoResponseDTO {

    /**
     * The NotNull constraint only takes effect when something runs Bean Validation on the object;
     * `of` copies whatever id the entity holds.
     */
    @NotNull
    private Long id;

    private Long exercicio;
    private Long contenciosoId;
    private LocalDate data;
    private TipoContencioso tipoContencioso;

    private Long exercicioProcesso;
    private Long idProcesso;
    private Long exercicioProcessoSegundaInstancia;
    private Long idProcessoSegundaInstancia;
    /**
     * Holds the enum's description text rather than the enum itself, and an empty string when the
     * entity has none; situacao below works the same way.
     */
    private String situacaoContencioso;
    private String situacao;

    private Parecerista parecerista;
    private String processoSei;
    private String processoSeiSegundaInstancia;

    private Long instancia;

    private String pessoaNome;
    private Long cadastroGeralNumero;
    private String tipoCadastroDescricao;

    private String exerciciosDebito;
    private String dividas;
    private String subDividas;
    private String parcelas;

    public static ContenciosoResponseDTO of(Contencioso entity) {
        ContenciosoResponseDTO dto = new ContenciosoResponseDTO();
        dto.setId(entity.getId());
        dto.setExercicio(entity.getExercicio());
        dto.setContenciosoId(entity.getContenciosoId());
        dto.setData(entity.getData());
        dto.setTipoContencioso(entity.getTipoContencioso());
        dto.setExercicioProcesso(entity.getExercicioProcesso());
        dto.setIdProcesso(entity.getIdProcesso());
        dto.setExercicioProcessoSegundaInstancia(entity.getExercicioProcessoSegundaInstancia());
        dto.setIdProcessoSegundaInstancia(entity.getIdProcessoSegundaInstancia());
        // Null enums map to an empty string here, whereas the cadastro and debit fields below stay
        // null when their source is absent.
        dto.setSituacao(Optional.ofNullable(entity.getSituacao()).map(ContenciosoSituacaoEnum::getDescricao).orElse(""));
        dto.setSituacaoContencioso(Optional.ofNullable(entity.getSituacaoContencioso()).map(ContenciosoSituacaoContenciosoEnum::getDescricao).orElse(""));
        dto.setParecerista(entity.getParecerista());
        dto.setProcessoSei(entity.getProcessoSei());
        dto.setProcessoSeiSegundaInstancia(entity.getProcessoSeiSegundaInstancia());
        dto.setInstancia(entity.getInstancia());

        // Each nested level is optional on its own: a missing cadastro geral leaves all three
        // fields null, while a missing pessoa or tipo cadastro leaves only its own field null.
        Optional.ofNullable(entity.getCadastroGeral()).ifPresent(cg -> {
            dto.setCadastroGeralNumero(cg.getCadastroGeral());
            Optional.ofNullable(cg.getPessoa()).ifPresent(p -> dto.setPessoaNome(p.getNome()));
            Optional.ofNullable(cg.getTipoCadastro()).map(TipoCadastro::getDescricao).ifPresent(dto::setTipoCadastroDescricao);
        });

        mapearDadosDebitos(entity, dto);

        return dto;
    }

    // Summarizes the debits as sorted, comma-separated lists of distinct values
    private static void mapearDadosDebitos(Contencioso entity, ContenciosoResponseDTO dto) {
        // With null or empty debits, the four summary fields keep their default null rather than
        // becoming empty strings.
        if (!Objects.isNull(entity.getDebitos()) && !entity.getDebitos().isEmpty()) {
            // Values are sorted in their natural order before being turned into text; for example,
            // exercicios 2021, 2020, 2021 and null give "2020, 2021".
            dto.setExerciciosDebito(entity.getDebitos().stream()
                    .map(d -> d.getId().getExercicio())
                    .filter(Objects::nonNull)
                    .distinct()
                    .sorted()
                    .map(String::valueOf)
                    .collect(Collectors.joining(", ")));

            dto.setDividas(entity.getDebitos().stream()
                    .map(d -> d.getId().getDivida())
                    .filter(Objects::nonNull)
                    .distinct()
                    .sorted()
                    .map(String::valueOf)
                    .collect(Collectors.joining(", ")));

            dto.setSubDividas(entity.getDebitos().stream()
                    .map(d -> d.getId().getSubDivida())
                    .filter(Objects::nonNull)
                    .distinct()
                    .sorted()
                    .map(String::valueOf)
                    .collect(Collectors.joining(", ")));

            // Parcelas are gathered across all debits, skipping debits whose parcel collection is
            // null, so a parcel number that appears under two debits is listed once.
            dto.setParcelas(entity.getDebitos().stream()
                    .map(ContenciosoDebito::getParcelas)
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .map(p -> p.getId().getParcela())
                    .filter(Objects::nonNull)
                    .distinct()
                    .sorted()
                    .map(String::valueOf)
                    .collect(Collectors.joining(", ")));
        }
    }

}
