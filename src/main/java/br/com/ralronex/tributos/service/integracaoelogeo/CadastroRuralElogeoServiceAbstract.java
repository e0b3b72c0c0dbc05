/*
 * Provides the shared flow for rural register integration as a template. Concrete subclasses
 * supply the entity-to-DTO conversion, the final preparation before saving, and the merging of
 * boletins. This class handles the search, the lookup, the existence check and the save pipeline.
 * Saving runs in one transaction in a fixed order: validate the code, build the entity, resolve
 * district, setor, bairro and logradouro, attach owners, let the subclass prepare the entity, save
 * it, merge boletins, then convert the saved entity to a DTO.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralPostElogeoDTO;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroRuralService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;
import br.com.ralronex.tributos.util.EloRequireNonNull;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Cadastro Rural eloGeo Service templates para a Integração 
 * 
 */
@Service
@RequiredArgsConstructor
public abstract class CadastroRuralElogeoServiceAbstract implements CadastroRuralElogeo {

    /**
     * The logger is created for CadastroRuralElogeoService, so log lines from this class appear
     * under that name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroRuralElogeoService.class);

    /**
     * Lombok generates a constructor that takes these nine final fields in declaration order, and
     * each subclass constructor must call it.
     */
    protected final CadastroGeralService cadastroGeralService;
    protected final CadastroRuralService cadastroRuralService;
    protected final DistritoService distritoService;
    protected final SetorService setorService;
    protected final BairroService bairroService;
    protected final SetorQuadraService setorQuadraService;
    protected final LogradouroService logradouroService;
    protected final LoteamentoService loteamentoService;
    protected final CondominioService condominioService;

    /* Metodos Abstratos para definir o modo de queries e transformações de dados para DTO | Entity */
    protected abstract CadastroRuralElogeoDTO entityToElogeoDTO(CadastroRural CadastroRural);
    /**
     * Receives the entity with every lookup resolved and the owners attached. Whatever it returns,
     * not the argument, is what gets saved.
     */
    protected abstract CadastroRural prepareElogeoToSave(CadastroRural cadastroRuralToSave, Boolean novoCadastro,
            CadastroRuralPostElogeoDTO cadastroRuralPostEloGeoDTO);
    /**
     * This is called after saving, with the instance returned by save together with the original
     * payload.
     */
    protected abstract void mergeBoletins(CadastroRuralPostElogeoDTO cadastroRuralPostEloGeoDTO, CadastroRural cadastroRural);

    @Override
    public Page<CadastroRuralElogeoDTO> findAllElogeoDTO(Pageable page, String search) {
        // The search string goes unchanged to findByRsql as the filter, and each entity in the
        // page is converted by the subclass's entityToElogeoDTO.
        return cadastroRuralService.findByRsql(search, page).map(this::entityToElogeoDTO);
    }

    
    @Override
    public CadastroRuralElogeoDTO findByCadastroGeralElogeoDTO(Long cadastroGeral) {
        // A missing record becomes an EloValidationException instead of an empty result.
        final CadastroRural cadastroRural = cadastroRuralService.findByCadastroGeral(cadastroGeral).orElseThrow(() -> new EloValidationException("Cadastro Rural não encontrado"));
        
        return entityToElogeoDTO(cadastroRural);
    }
    
    @Override
    public CadastroRuralExistsElogeoDTO exists(final Long cadastroGeral) {
        CadastroRuralExistsElogeoDTO cadastroRural = new CadastroRuralExistsElogeoDTO();

        // The type is fixed to RURAL and the answer is carried as a flag, so an absent record
        // yields a DTO rather than an error.
        cadastroRural.setCadastroLocalizado(cadastroRuralService.exists(TipoCadastro.RURAL, cadastroGeral));

        return cadastroRural;
    }

    @Override
    @Transactional
    public CadastroRuralElogeoDTO saveElogeoDTO(CadastroRuralPostElogeoDTO cadastroRuralPostEloGeoDTO,
            final Boolean novoCadastro, final Long cadastroGeral) {
        LOGGER.info("Início atualização do Cadastro Geral {}, Tipo Cadastro {}", cadastroRuralPostEloGeoDTO.getCodigo(),
                cadastroRuralPostEloGeoDTO.getTipo());

        // This check applies only to updates. With cadastroGeral 100 and body code 101, the call
        // fails with a message naming both codes. novoCadastro must be non-null because it is
        // unboxed, and for updates the body code must also be non-null.
        if (!novoCadastro && !cadastroRuralPostEloGeoDTO.getCodigo().equals(cadastroGeral)) {
            throw new EloValidationException(String.format("Código do Cadastro %d diferente do Request %d.", cadastroGeral, cadastroRuralPostEloGeoDTO.getCodigo()));
        }
        
        // Replaces the body code with the value returned by validateAndGetCadastroGeralSequence
        // before toEntity runs, so the entity and the closing log line carry that value.
        cadastroRuralPostEloGeoDTO.setCodigo(cadastroRuralService.validateAndGetCadastroGeralSequence(cadastroRuralPostEloGeoDTO.getCodigo()));

        // Dados de Endereço Rural
        CadastroRural cadastroRuralToSave = cadastroRuralPostEloGeoDTO.toEntity();

        // Each reference is resolved from the payload's codes. The first one not found throws with
        // the missing code in the message, before anything is saved.
        cadastroRuralToSave
                .setDistrito(distritoService.findById(cadastroRuralPostEloGeoDTO.getDistrito().getDistrito()).orElseThrow(
                        () -> new EloValidationException(String.format("Distrito %s não localizado.", cadastroRuralPostEloGeoDTO.getDistrito().getDistrito()))));
        // The setor is looked up by the pair of district and setor codes. This lookup is checked
        // with eloRequireNonNull rather than through an Optional, which supplies the error
        // message.
        cadastroRuralToSave.setSetor(EloRequireNonNull.eloRequireNonNull(setorService.findByDistritoDistritoAndSetor(cadastroRuralPostEloGeoDTO.getDistrito().getDistrito(),
                cadastroRuralPostEloGeoDTO.getSetor().getSetor()), String.format("Setor %s não localizado.", cadastroRuralPostEloGeoDTO.getSetor().getSetor())));

        cadastroRuralToSave
                .setBairro(bairroService.findByBairroAndCidadeEntidadePrincipal(cadastroRuralPostEloGeoDTO.getBairro().getCodigo()).orElseThrow(
                        () -> new EloValidationException(String.format("Bairro %s não localizado.", cadastroRuralPostEloGeoDTO.getBairro().getCodigo()))));

        cadastroRuralToSave.setLogradouro(logradouroService
                .findByLogradouroAndCidadeEntidadePrincipal(cadastroRuralPostEloGeoDTO.getLogradouro().getCodigo())
                .orElseThrow(() -> new EloValidationException(String.format("Logradouro %s não localizado.",
                        cadastroRuralPostEloGeoDTO.getLogradouro().getCodigo()))));

        /* Proprietários */
        setProprietariosToSave(cadastroRuralPostEloGeoDTO, cadastroRuralToSave);

        // Prepara a Entidade para salvar (Abstrat Method)
        final CadastroRural prepared = prepareElogeoToSave(cadastroRuralToSave, novoCadastro, cadastroRuralPostEloGeoDTO);
        
        // The second argument is always null here, and the instance that save returns is what the
        // later steps use.
        final CadastroRural saved = cadastroRuralService.save(prepared, null); 

        mergeBoletins(cadastroRuralPostEloGeoDTO, saved);

        final CadastroRuralElogeoDTO cadastroRuralEloGeoDTO = this.entityToElogeoDTO(saved);

        LOGGER.info("Fim atualização do Cadastro Geral {}, Tipo Cadastro {}", cadastroRuralPostEloGeoDTO.getCodigo(),
                cadastroRuralPostEloGeoDTO.getTipo());

        return cadastroRuralEloGeoDTO;
    }

    /* Resolve pessoa e vínculo de cada proprietário e os adiciona à entidade */
    private void setProprietariosToSave(CadastroRuralPostElogeoDTO cadastroRuralPostEloGeoDTO,
            CadastroRural cadastroRuralToSave) {

        // Each owner's Pessoa and Vinculo are loaded by id through the service's EntityManager.
        // The first id that find cannot resolve throws with that id in the message. Resolved
        // owners are appended to the entity's collection in payload order.
        cadastroRuralPostEloGeoDTO.getProprietarios().stream().map(proprietario -> {
            final Pessoa pessoa = EloRequireNonNull.eloRequireNonNull(
                    (cadastroRuralService.getEm().find(Pessoa.class, proprietario.getPessoa().getId())),
                    String.format("Pessoa %s não localizada.", proprietario.getPessoa().getId()));

            final Vinculo vinculo = EloRequireNonNull.eloRequireNonNull(
                    (cadastroRuralService.getEm().find(Vinculo.class, proprietario.getVinculo().getId())),
                    String.format("Vínculo %s não localizado.", proprietario.getVinculo().getId()));

            return proprietario.toEntity(pessoa, vinculo);
        }).forEach(cadastroRuralToSave.getProprietarios()::add);

    }

}
