/*
 * Builds a flat, JSON-ready snapshot of a CadastroMobiliario entity. The static from method copies
 * scalar fields and converts nested entities through the from factories of the other Elogeo DTOs,
 * so each nested part is mapped by its own DTO class. Single-valued sources are null-guarded,
 * leaving the target field at its default when absent. The three collections are always rebuilt
 * from the entity's collections.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.enums.PorteEmpresa;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies the accessors, equals, hashCode and toString. The no-arg constructor is what
 * from uses, and Jackson can also use it to deserialize.
 */
@Data
@NoArgsConstructor
public class CadastroMobiliarioElogeoDTO {

    private Long id;
    /**
     * from never sets this, so every instance it returns reports MOBILIARIO.
     */
    private TipoCadastro tipoCadastro = TipoCadastro.MOBILIARIO;
    private Long codigo;
    private String razaoSocial;
    private String nomeFantasia;
    private String CNPJCPF;
    private String inscricaoEstadual;
    private String atividadePrincipal;
    private CidadeElogeoDTO cidade;
    private String numero;
    private Long cep;
    private String complemento;
    private String telefone;
    private SituacaoMobiliarioElogeoDTO situacaoMobiliario;
    private LocalDate dataAbertura;
    /**
     * The timestamp is written as text with second precision and no zone or offset, so fractions
     * of a second are dropped on output.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime horaInclusao;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime horaAlteracao;
    private PorteEmpresa porteEmpresa;
    private LogradouroElogeoDTO logradouro;
    private PessoaElogeoDTO pessoa;
    /**
     * These empty defaults only matter for instances not built by from, which replaces all three
     * lists.
     */
    private List<MobiliarioCnaesElogeoDTO> MobiliarioCnaes = new ArrayList<>();
    private List<ContratoSocialMobiliarioElogeoDTO> contratoSocial = new ArrayList<>();
    private List<ServicoMobiliarioElogeoDTO> servico = new ArrayList<>();

    public static CadastroMobiliarioElogeoDTO from(CadastroMobiliario cadastroMobiliarioEntity) {
        CadastroMobiliarioElogeoDTO cadastroMobiliarioElogeoDTO = new CadastroMobiliarioElogeoDTO();
        // id is copied from getId without a null check, so it may be null.
        cadastroMobiliarioElogeoDTO.setId(cadastroMobiliarioEntity.getId());
        // The value of codigo comes from getCadastroGeral, not from a field named codigo.
        Optional.ofNullable(cadastroMobiliarioEntity.getCadastroGeral()).ifPresent(cadastroMobiliarioElogeoDTO::setCodigo);
        // These four header fields are read from a converted PessoaElogeoDTO rather than from the
        // entity directly. They therefore carry whatever that DTO maps, and all four stay null
        // when there is no pessoa.
        Optional.ofNullable(cadastroMobiliarioEntity.getPessoa()).ifPresent(pessoaEntity -> cadastroMobiliarioElogeoDTO.setRazaoSocial(PessoaElogeoDTO.from(pessoaEntity).getNome()));
        Optional.ofNullable(cadastroMobiliarioEntity.getPessoa()).ifPresent(pessoaEntity -> cadastroMobiliarioElogeoDTO.setNomeFantasia(PessoaElogeoDTO.from(pessoaEntity).getFantasia()));
        Optional.ofNullable(cadastroMobiliarioEntity.getPessoa()).ifPresent(pessoaEntity -> cadastroMobiliarioElogeoDTO.setCNPJCPF(PessoaElogeoDTO.from(pessoaEntity).getDocumento()));
        Optional.ofNullable(cadastroMobiliarioEntity.getPessoa()).ifPresent(pessoaEntity -> cadastroMobiliarioElogeoDTO.setInscricaoEstadual(PessoaElogeoDTO.from(pessoaEntity).getInscricaoEstadual()));
        // Nested entities become their Elogeo DTO only when present; otherwise the reference stays
        // null.
        Optional.ofNullable(cadastroMobiliarioEntity.getCidade()).ifPresent(cidadeEntity -> cadastroMobiliarioElogeoDTO.setCidade(CidadeElogeoDTO.from(cidadeEntity)));
        // From here through porteEmpresa the values are copied as is. A null source leaves the
        // DTO's null default in place.
        Optional.ofNullable(cadastroMobiliarioEntity.getAtividadePrincipal()).ifPresent(cadastroMobiliarioElogeoDTO::setAtividadePrincipal);
        Optional.ofNullable(cadastroMobiliarioEntity.getNumero()).ifPresent(cadastroMobiliarioElogeoDTO::setNumero);
        Optional.ofNullable(cadastroMobiliarioEntity.getCep()).ifPresent(cadastroMobiliarioElogeoDTO::setCep);
        Optional.ofNullable(cadastroMobiliarioEntity.getComplemento()).ifPresent(cadastroMobiliarioElogeoDTO::setComplemento);
        Optional.ofNullable(cadastroMobiliarioEntity.getTelefone()).ifPresent(cadastroMobiliarioElogeoDTO::setTelefone);
        Optional.ofNullable(cadastroMobiliarioEntity.getDataAbertura()).ifPresent(cadastroMobiliarioElogeoDTO::setDataAbertura);
        Optional.ofNullable(cadastroMobiliarioEntity.getHoraInclusao()).ifPresent(cadastroMobiliarioElogeoDTO::setHoraInclusao);
        Optional.ofNullable(cadastroMobiliarioEntity.getHoraAlteracao()).ifPresent(cadastroMobiliarioElogeoDTO::setHoraAlteracao);
        Optional.ofNullable(cadastroMobiliarioEntity.getPorteEmpresa()).ifPresent(cadastroMobiliarioElogeoDTO::setPorteEmpresa);
        Optional.ofNullable(cadastroMobiliarioEntity.getLogradouro()).ifPresent(logradouroEntity -> cadastroMobiliarioElogeoDTO.setLogradouro(LogradouroElogeoDTO.from(logradouroEntity)));
        // The full pessoa is also embedded, alongside the four fields already flattened from it
        // above.
        Optional.ofNullable(cadastroMobiliarioEntity.getPessoa()).ifPresent(pessoaEntity -> cadastroMobiliarioElogeoDTO.setPessoa(PessoaElogeoDTO.from(pessoaEntity)));
        // Each CNAE entry is mapped one to one in the entity collection's iteration order.
        cadastroMobiliarioElogeoDTO.setMobiliarioCnaes(cadastroMobiliarioEntity.getCadastroMobiliarioCnaes().stream().map(MobiliarioCnaesElogeoDTO::from).collect(Collectors.toList()));
        // Only the entity's current situation is exported, via getSituacaoAtual.
        Optional.ofNullable(cadastroMobiliarioEntity.getSituacaoAtual()).ifPresent(situacaoMobiliarioEntity -> cadastroMobiliarioElogeoDTO.setSituacaoMobiliario(SituacaoMobiliarioElogeoDTO.from(situacaoMobiliarioEntity)));
        // Contracts and services are mapped the same way, element by element, into new lists.
        cadastroMobiliarioElogeoDTO.setContratoSocial(cadastroMobiliarioEntity.getContratosSocial().stream().map(ContratoSocialMobiliarioElogeoDTO::from).collect(Collectors.toList()));
        cadastroMobiliarioElogeoDTO.setServico(cadastroMobiliarioEntity.getCadastroMobiliarioServicos().stream().map(ServicoMobiliarioElogeoDTO::from).collect(Collectors.toList()));
        return cadastroMobiliarioElogeoDTO;
    }

}
