package br.com.ralronex.tributos.dto.integracao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Company payload received from the integration (create, update and preview of a
 * CadastroMobiliario). Persons are referenced by idUnico, the legal nature by its id and the
 * situation by the SituacaoMobiliario id.
 */
@Getter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobiliarioIntegracaoEmpresaDTO {
    private String cnpj;
    private Long idPessoa;
    private Long idPessoaResponsavelLegal;
    private Long idCadastroImobiliario;
    private String protocolo;
    private String registroJuntaComercial;
    private LocalDate dataConstituicao;
    private Double capitalSocial;
    private Long codigoNaturezaJuridica;
    /** PorteEmpresa flag, 1 to 4. */
    private Integer enquadramento;
    private boolean mei;
    @NotNull
    private Long situacaoCadastral;
    private String ddd;
    private String telefone;
    private BigDecimal areaUtilizada;
    private BigDecimal areaTotal;
    private BigDecimal areaBombeiro;
    private BigDecimal areaPatio;
    @Valid
    @NotNull
    private MobiliarioIntegracaoEnderecoDTO endereco;
    @Valid
    private List<MobiliarioIntegracaoAtividadeDTO> atividades;
    @Valid
    private List<MobiliarioIntegracaoSocioDTO> socios;
    private List<MobiliarioIntegracaoRespostaGrupoDTO> respostasGrupos;
}
