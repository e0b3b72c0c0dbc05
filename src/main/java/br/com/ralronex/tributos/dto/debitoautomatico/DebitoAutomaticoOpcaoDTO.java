/*
 * Flattens a DebitoAutomaticoOpcao entity into a mutable Lombok @Data carrier, copying scalar
 * fields directly and reducing the linked convenio and banco objects to an identifier plus a
 * description.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.domain.DebitoAutomaticoOpcao;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

@Data
public class DebitoAutomaticoOpcaoDTO {

    /**
     * Receives the entity's own id under a different name, so callers see idDebitoAutomatico
     * rather than id.
     */
    private Long idDebitoAutomatico;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subDivida;
    private String identificacao;
    private String identificacaoOrigem;
    private LocalDate dataAutorizacao;
    private LocalDate dataImplantacao;
    private LocalDate dataExclusao;
    private String usuarioExclusao;

    /**
     * Holds the linked object's getConvenio() value, not its getId(), unlike banco below.
     */
    private Long convenio;
    private String convenioDescricao;

    private Long banco;
    private String bancoDescricao;

    private String agencia;

    /**
     * The entity must not be null, because the first getter call dereferences it.
     */
    public static DebitoAutomaticoOpcaoDTO from(final DebitoAutomaticoOpcao entity) {
        final DebitoAutomaticoOpcaoDTO dto = new DebitoAutomaticoOpcaoDTO();
        dto.setIdDebitoAutomatico(entity.getId());
        dto.setEntidade(entity.getEntidade());
        dto.setExercicio(entity.getExercicio());
        dto.setTipoCadastro(entity.getTipoCadastro());
        dto.setCadastroGeral(entity.getCadastroGeral());
        dto.setGuiaRecolhimento(entity.getGuiaRecolhimento());
        dto.setSubDivida(entity.getSubDivida());
        dto.setIdentificacao(entity.getIdentificacao());
        dto.setIdentificacaoOrigem(entity.getIdentificacaoOrigem());
        dto.setDataAutorizacao(entity.getDataAutorizacao());
        dto.setDataImplantacao(entity.getDataImplantacao());
        dto.setDataExclusao(entity.getDataExclusao());
        dto.setUsuarioExclusao(entity.getUsuarioExclusao());
        // With no linked convenio, both convenio fields stay null instead of throwing; banco below
        // is handled the same way.
        Optional.ofNullable(entity.getConvenio()).ifPresent(convenio -> {
            dto.setConvenio(convenio.getConvenio());
            dto.setConvenioDescricao(convenio.getDescricao());
        });
        Optional.ofNullable(entity.getBanco()).ifPresent(banco -> {
            dto.setBanco(banco.getId());
            dto.setBancoDescricao(banco.getDescricao());
        });
        // Copied from the entity whether or not a banco is linked.
        dto.setAgencia(entity.getAgencia());
        return dto;
    }
}
