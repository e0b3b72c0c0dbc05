/*
 * Request payload for generating a notice as a job, checked with Bean Validation before use.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.protocolo.dto.TipoNotificacaoDTO;
import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDate;
import java.util.Map;

import javax.validation.constraints.FutureOrPresent;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ComunicadoServiceDTO {

    /**
     * Kept as the raw name so it binds as plain text, while the getter below turns it into the
     * enum.
     */
    private String jobType;

    /**
     * Lombok skips its own getter here because one with this name exists, so reads return JobType
     * while setJobType still takes a String.
     */
    public JobType getJobType() {
        return JobType.fromName(this.jobType);
    }

    Map<String,Object> identificador;

    private LocalDate dataGeracao;

    @NotNull
    @NotBlank(message = "Usuário precisa ser indicado")
    private String usuario;

    @NotNull(message = "Data de Validade inválida para o comunicado")
    @FutureOrPresent(message = "Data de Validade deve ser maior ou igual a data atual")
    private LocalDate dataValidade;

    @NotNull(message = "O tipo de notificação é obrigatório")
    private TipoNotificacaoDTO tipoNotificacao;

    @NotNull
    @NotBlank(message = "A descrição é obrigatória")
    private String descricao;

}
