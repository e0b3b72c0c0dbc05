/*
 * Carries a notice as a flat object, built from the domain entity by one of two static factories.
 * The from factory copies most fields, while fromECarta copies only the key, the notice number and
 * the description, leaving the rest null. Equality, hashing and toString use only the composite
 * key of entity, year and notice id, so two copies of the same notice compare equal even when
 * their other fields differ.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.TipoNotificacaoComunicado;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.enums.OrigemComunicado;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.batch.core.JobParameters;

@Data
@NoArgsConstructor
@EqualsAndHashCode(of = { "entidade", "exercicio", "idComunicado" })
@ToString(of = { "entidade", "exercicio", "idComunicado" })
public class ComunicadoDto {

	private Long entidade;

	private Long exercicio;

	private Long idComunicado;

	private Long comunicado;

	private String descricao;

	private OrigemComunicado origem;

	private JobParameters jobParameters;

	private byte[] texto;

	private LocalDate dataGeracao;

	private LocalDate dataValidade;

	private TipoNotificacaoComunicado tipoNotificacao;

	private String usuario;

	private String filtroUtilizado;

	// Jackson skips the report's sequencias property when reading or writing this field.
	@JsonIgnoreProperties(value = { "sequencias" })
	private Relatorio relatorio;

	private Boolean enderecoValidado;

	private SituacaoComunicado situacao;

	private String idArquivoImpressao;

	// Reads the key parts through comunicado.getId(), so both the entity and its id must be
	// non-null; jobParameters is not set here.
	public static ComunicadoDto from(Comunicado comunicado) {
		ComunicadoDto dto = new ComunicadoDto();
		dto.setEntidade(comunicado.getId().getEntidade());
		dto.setExercicio(comunicado.getId().getExercicio());
		dto.setIdComunicado(comunicado.getId().getIdComunicado());
		dto.setTipoNotificacao(comunicado.getTipoNotificacao());
		dto.setComunicado(comunicado.getComunicado());
		dto.setTexto(comunicado.getTexto());
		dto.setDescricao(comunicado.getDescricao());
		dto.setOrigem(comunicado.getOrigem());
		dto.setSituacao(comunicado.getSituacao());
		dto.setFiltroUtilizado(comunicado.getFiltroUtilizado());
		dto.setDataValidade(comunicado.getDataValidade());
		dto.setDataGeracao(comunicado.getDataGeracao());
		dto.setRelatorio(comunicado.getRelatorio());
		dto.setUsuario(comunicado.getUsuario());
		dto.setEnderecoValidado(comunicado.getEnderecoValidado());
		// The print-file id is turned into its string form only when present; otherwise the field
		// stays null.
		Optional.ofNullable(comunicado.getIdArquivoImpressao())
				.ifPresent(idArquivoImpressao -> dto.setIdArquivoImpressao(comunicado.getIdArquivoImpressao().toString()));

		return dto;
	}

	public static ComunicadoDto fromECarta(Comunicado comunicado) {
		ComunicadoDto dto = new ComunicadoDto();
		dto.setEntidade(comunicado.getId().getEntidade());
		dto.setExercicio(comunicado.getId().getExercicio());
		dto.setIdComunicado(comunicado.getId().getIdComunicado());
		dto.setComunicado(comunicado.getComunicado());
		dto.setDescricao(comunicado.getDescricao());
		return dto;
	}
}
