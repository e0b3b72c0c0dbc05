/*
 * Validates and normalises a Convenio before CrudService saves it, and passes a few lookups
 * straight to ConvenioRepository. beforeSave first swaps the linked bank account and file models
 * for copies loaded from their repositories. It then checks the carteira, checks online boleto
 * registration support and switches off the PIX webhook flag when the convênio does not allow it.
 * Next it prunes and validates the credentials, and last it checks the Sicredi certificate. The
 * credential pruning runs before the Sicredi check, so that check only sees credentials that
 * belong to the convênio's bank.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.GrupoCredencialConvenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.dto.ConvenioDTO;
import br.com.ralronex.tributos.repository.ContaBancariaRepository;
import br.com.ralronex.tributos.repository.ConvenioRepository;
import br.com.ralronex.tributos.repository.ModeloArquivoRepository;
import br.com.ralronex.tributos.service.exception.ConvenioCertificadoObrigatorioException;
import br.com.ralronex.tributos.service.exception.ConvenioCredenciaisNaoConfiguradasException;
import br.com.ralronex.tributos.service.exception.ConvenioCredencialIncompletaException;
import br.com.ralronex.tributos.service.exception.ConvenioCredencialObrigatoriaException;
import br.com.ralronex.tributos.service.exception.ConvenioNaoSuportaRegistroOnlineException;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class ConvenioService extends CrudService<Convenio, Long> {

    /**
     * Used only to reload the linked bank account by id during beforeSave.
     */
    private final ContaBancariaRepository contaBancariaRepository;
    /**
     * Used to reload both the envio and retorno file models by id.
     */
    private final ModeloArquivoRepository modeloArquivoRepository;
    private final ConvenioRepository convenioRepository;

    public ConvenioService(ContaBancariaRepository contaBancariaRepository, ModeloArquivoRepository modeloArquivoRepository, ConvenioRepository convenioRepository) {
        this.contaBancariaRepository = contaBancariaRepository;
        this.modeloArquivoRepository = modeloArquivoRepository;
        this.convenioRepository = convenioRepository;
    }

    public List<ConvenioDTO> findByEntidadeAndDescricao(Long entidade, String descricao) {
        return convenioRepository.findByEntidadeAndDescricao(entidade, descricao);
    }

    /**
     * Skips the check when the bank or the flag is null. It throws only when online registration
     * is TRUE and the bank id is not one of the eight codes listed. A FALSE flag passes for any
     * bank.
     */
    private void validateRegistraBoletoOnline(Convenio convenio) {
        if (convenio.getBanco() == null || convenio.getRegistraBoletoOnline() == null) {
            return;
        }
        // The comparison uses getBanco().getId(), so the bank reference must carry its id for a
        // supported bank to be recognised.
        List<Long> bancos = Arrays.asList(Banco.CODIGO_BANCO_BRASIL, Banco.CODIGO_BRADESCO, Banco.CODIGO_CAIXA_ECONOMICA, Banco.CODIGO_SICREDI, Banco.CODIGO_CRESOL, Banco.CODIGO_SICOOB, Banco.CODIGO_DELBANK, Banco.CODIGO_CREDISIS);
        if (convenio.getRegistraBoletoOnline() && !bancos.contains(convenio.getBanco().getId())) {
            throw new ConvenioNaoSuportaRegistroOnlineException();
        }
    }

    /**
     * Only the seven-position BB convênio barcode type needs a carteira. A null barcode type, or
     * any other type, passes without a carteira.
     */
    private void validateCarteira(Convenio convenio) {
        TipoCodigoBarras tipoCodigoBarras = convenio.getTipoCodigoBarras();
        if (tipoCodigoBarras == null) {
            return;
        }
        if (tipoCodigoBarras.equals(TipoCodigoBarras.BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES) && convenio.getCarteira() == null) {
            throw new IllegalArgumentException("A carteira é obrigatória para este tipo de código de barras.");
        }
    }

    /**
     * Remove as credenciais que não pertencem ao banco do convênio. Quando as
     * credenciais são por convênio, cada grupo tem que estar completo ou vazio,
     * os grupos obrigatórios têm que estar completos e pelo menos um grupo tem
     * que estar preenchido.
     */
    private void validateCredenciais(Convenio convenio) {
        // A missing bank is passed on as a null id, both to the parameter lookup here and to the
        // group lookup further down.
        Long banco = convenio.getBanco() != null ? convenio.getBanco().getId() : null;
        // The credential list on the entity is changed in place. Each entry whose parametro
        // matches no value in this list is removed, so credentials from another bank are dropped
        // without an error.
        List<ParametroGeralEnum> validos = GrupoCredencialConvenio.todosParametrosDoBanco(banco);

        // limpa parâmetros que não pertencem ao banco do convênio
        convenio.getCredenciais().removeIf(c -> validos.stream()
                .noneMatch(p -> p.getValue().equals(c.getParametro())));

        // When the per-convênio flag is null or FALSE, only the pruning above applies and no group
        // is checked.
        if (!Boolean.TRUE.equals(convenio.getCredenciaisPorConvenio())) {
            return;
        }
        // misto/por-convênio: valida grupo a grupo (tudo-ou-nada por grupo)
        boolean algumGrupoPreenchido = false;
        // Example: a group with 3 parameters and 2 present credentials gives preenchidos 2, so it
        // is partial and throws. With 0 present it is neither partial nor complete, and it fails
        // only if the group is obligatory for this convênio. With 3 present it is complete and
        // marks that some group is filled.
        for (GrupoCredencialConvenio grupo : GrupoCredencialConvenio.gruposDoBanco(banco)) {
            long preenchidos = grupo.getParametros().stream()
                    .filter(p -> convenio.getCredencial(p).isPresent()).count();
            boolean completo = preenchidos == grupo.getParametros().size();
            boolean parcial = preenchidos > 0 && !completo;
            if (parcial) {
                throw new ConvenioCredencialIncompletaException(grupo);
            }
            // grupos obrigatórios do banco têm que estar completos
            if (!completo && grupo.isObrigatorioPara(convenio)) {
                // The message falls back to "selecionado" when the convênio has no bank.
                throw new ConvenioCredencialObrigatoriaException(grupo,
                        convenio.getBanco() != null ? convenio.getBanco().getDescricao()
                                : "selecionado");
            }
            if (completo) {
                algumGrupoPreenchido = true;
            }
        }
        // This also throws when the bank has no groups at all, because the loop never runs and the
        // flag stays false.
        if (!algumGrupoPreenchido) {
            throw new ConvenioCredenciaisNaoConfiguradasException(
                    convenio.getBanco() != null ? convenio.getBanco().getDescricao()
                            : "o banco selecionado");
        }
    }

    /**
     * Exige certificado próprio no convênio Sicredi com credenciais por
     * convênio quando o grupo PIX obrigatório está configurado.
     */
    private void validateCertificadoSicredi(Convenio convenio) {
        Long banco = convenio.getBanco() != null ? convenio.getBanco().getId() : null;
        // Calling equals on the constant handles a null bank id and returns early. The check
        // continues only for a Sicredi bank with the per-convênio flag TRUE.
        if (!Boolean.TRUE.equals(convenio.getCredenciaisPorConvenio()) || !Banco.CODIGO_SICREDI.equals(banco)) {
            return;
        }
        // só exige o certificado se o grupo obrigatório (PIX Sicredi) estiver
        // realmente configurado no convênio
        if (GrupoCredencialConvenio.SICREDI_PIX.isObrigatorioPara(convenio)) {
            boolean grupoCompleto = GrupoCredencialConvenio.SICREDI_PIX.getParametros().stream()
                    .allMatch(p -> convenio.getCredencial(p).isPresent());
            // An incomplete PIX group returns without error here. validateCredenciais already
            // rejects partial groups, and it rejects an obligatory group left empty.
            if (!grupoCompleto) {
                return;
            }
            if (!convenio.possuiCertificadoProprio()) {
                throw new ConvenioCertificadoObrigatorioException();
            }
        }
    }

    /**
     * A reference with no id is left untouched. Otherwise the entity's account is replaced by
     * whatever findOne returns for that id.
     */
    private void reloadContaBancaria(Convenio convenio) {
        if (convenio.getContaBancaria() != null && convenio.getContaBancaria().getId() != null) {
            convenio.setContaBancaria(contaBancariaRepository.findOne(convenio.getContaBancaria().getId()));
        }
    }

    /**
     * The envio and retorno models are reloaded on their own, each only when it is present and has
     * an id.
     */
    private void reloadModelosArquivos(Convenio convenio) {
        if (convenio.getModeloArquivoEnvio() != null && convenio.getModeloArquivoEnvio().getId() != null) {
            convenio.setModeloArquivoEnvio(modeloArquivoRepository.findOne(convenio.getModeloArquivoEnvio().getId()));
        }
        if (convenio.getModeloArquivoRetorno() != null && convenio.getModeloArquivoRetorno().getId() != null) {
            convenio.setModeloArquivoRetorno(modeloArquivoRepository.findOne(convenio.getModeloArquivoRetorno().getId()));
        }
    }

    /**
     * The reloads come first, so the validations read repository-loaded associations.
     * super.beforeSave runs only after every check has passed, since any exception stops it.
     */
    @Override
    protected void beforeSave(Convenio entity, Authentication authentication) {
        reloadContaBancaria(entity);
        reloadModelosArquivos(entity);
        validateCarteira(entity);
        validateRegistraBoletoOnline(entity);
        updateUtilizaWebHook(entity);
        validateCredenciais(entity);
        validateCertificadoSicredi(entity);
        super.beforeSave(entity, authentication);
    }

    /**
     * Returns the repository result directly, so what comes back when nothing matches depends on
     * the repository.
     */
    public Convenio findByEntidadeAndNumeroConvenioAndBancoId(Long entidade, String numeroConvenio, Long idBanco) {
        return convenioRepository.findByEntidadeAndNumeroConvenioAndBancoId(entidade, numeroConvenio, idBanco);
    }

    /**
     * Delegates to the repository query keyed by entity, bank account id and bank id.
     */
    public Convenio findByContaBancariaAndNumeroConvenioAndBancoId(Long entidade, Long contaBancaria, Long idBanco) {
        return convenioRepository.findByEntidadeAndContaBancariaAndBancoId(entidade, contaBancaria, idBanco);
    }

    public Optional<Convenio> findByContaBancaria(Long contaBancaria) {
        return convenioRepository.findByContaBancaria(contaBancaria);
    }

    /**
     * Only a TRUE flag is changed. Null and FALSE stay as they are, and a convênio that allows
     * webhooks keeps TRUE.
     */
    private void updateUtilizaWebHook(Convenio convenio) {
        // desliga o webhook quando o convênio não permite webhook
        if (Boolean.TRUE.equals(convenio.getWebhookPixAtivo()) && !convenio.permiteWebhook()) {
            convenio.setWebhookPixAtivo(Boolean.FALSE);
        }
    }
}
