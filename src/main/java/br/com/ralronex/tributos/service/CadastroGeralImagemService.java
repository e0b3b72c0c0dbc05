/*
 * Manages the files attached to a general registration, with the file content held by the storage
 * client and a local record pointing at the stored file. Listing, the missing-type check and
 * paging read only the local repository. Upload validates first, then stores remotely, then saves
 * the local record. Changing a type touches only the local record. The download and display URL
 * methods fetch the stored file's metadata and ask the storage client for a signed URL. Deletion
 * removes the stored file before the inherited delete flow continues.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralImagem;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCadastroGeralImagem;
import br.com.ralronex.tributos.dto.cadastrogeralimagem.ArquivoCadastroGeralDTO;
import br.com.ralronex.tributos.repository.CadastroGeralImagemRepository;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.TipoCadastroGeralImagemRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@lombok.RequiredArgsConstructor
public class CadastroGeralImagemService extends CrudService<CadastroGeralImagem, Long> {

    private final CadastroGeralImagemRepository cadastroGeralImagemRepository;
    private final TipoCadastroGeralImagemRepository tipoCadastroGeralImagemRepository;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;
    private final ParametroGeralService parametroGeralService;

    /**
     * Loads every local record of the registration ordered by id and maps each one to a DTO in
     * memory. An empty list means the registration has no files.
     */
    public List<ArquivoCadastroGeralDTO> findAllByCadastroGeralId(Long idCadastroGeral) {
        return cadastroGeralImagemRepository.findAllByIdCadastroGeralOrderById(idCadastroGeral).stream()
                .map(ArquivoCadastroGeralDTO::from)
                .toList();
    }

    /**
     * True as soon as one file of the registration has a null type. The first-match query avoids
     * loading the whole list just to answer yes or no.
     */
    public Boolean possuiArquivoSemTipoPreenchido(Long idCadastroGeral) {
        return cadastroGeralImagemRepository.findFirstByCadastroGeralIdAndTipoArquivoIsNull(idCadastroGeral).isPresent();
    }

    /**
     * The paged variant gets DTOs straight from the repository query, so no mapping step runs
     * here, unlike the unpaged list.
     */
    public Page<ArquivoCadastroGeralDTO> findArquivos(Long id, Pageable page) {
        return cadastroGeralImagemRepository.findAllByCadastroGeralIdOrderById(id, page);
    }

    @Override
    protected void beforeDelete(CadastroGeralImagem entity, Authentication authentication) {
        // The entity's own id is passed as the storage file id. Because this runs before the base
        // hook, a remote delete that throws stops the chain before super.beforeDelete is reached.
        this.arquivoStorageFeignClient.delete(entity.getId());
        super.beforeDelete(entity, authentication);
    }

    /**
     * Reads the parameter on each call. No value is kept in this service.
     */
    private boolean obrigaPreencherTipoArquivoImobiliario() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.OBRIGA_PREENCHER_TIPOARQUIVO_IMOBILIARIO);
    }

    private boolean obrigaPreencherTipoArquivoMobiliario() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.OBRIGA_PREENCHER_TIPOARQUIVO_MOBILIARIO);
    }

    /**
     * Applies the type rules, then stores the file, then saves the local record that points at the
     * stored file's id. A missing type is rejected only for IMOBILIARIO or MOBILIARIO
     * registrations whose own parameter is on. Any other registration type accepts a file without
     * a type.
     */
    public CadastroGeralImagem uploadArquivo(Long id, Optional<Long> tipoArquivo, MultipartFile file) {
        // The user name is taken for the local record, while buildArquivoDTO separately takes the
        // user id for the stored file.
        String usuario = SecurityUtils.getUserName();
        ArquivoDTO arquivoDTO = buildArquivoDTO(file);
        CadastroGeral cadastroGeral = getCadastroGeralById(id);

        // With && short-circuiting, the parameters are read only when no type was given. Example:
        // an IMOBILIARIO registration, no type, and its parameter on is rejected. A MOBILIARIO
        // registration with only the IMOBILIARIO parameter on fails the first test, passes the
        // second, and is accepted.
        if (!tipoArquivo.isPresent() && obrigaPreencherTipoArquivoImobiliario() &&
            TipoCadastro.IMOBILIARIO.equals(cadastroGeral.getTipoCadastro())) {
            throw new EloValidationException("É obrigatório o preenchimento do Tipo de Arquivo");
        } else if (!tipoArquivo.isPresent() && obrigaPreencherTipoArquivoMobiliario() &&
            TipoCadastro.MOBILIARIO.equals(cadastroGeral.getTipoCadastro())) {
            throw new EloValidationException("É obrigatório o preenchimento do Tipo de Arquivo");
        }

        // Validation comes first so that a rejected upload never reaches storage. The returned DTO
        // replaces the local one because its id is what links the local record.
        arquivoDTO = arquivoStorageFeignClient.createWithFile(arquivoDTO, file);

        // When a type id is given but findOne returns null, map yields an empty Optional and the
        // record is saved with a null type, the same as when no type is given.
        TipoCadastroGeralImagem tipoArquivoImagem = tipoArquivo.map(tipoCadastroGeralImagemRepository::findOne)
                .orElse(null);

        CadastroGeralImagem cadastroGeralImagem = buildCadastroGeralImagem(file, tipoArquivoImagem, cadastroGeral, usuario, arquivoDTO);
        return cadastroGeralImagemRepository.save(cadastroGeralImagem);
    }

    /**
     * The type id is not checked for existence. If findOne returns null, the file's current type
     * is cleared. A missing file id raises a validation exception before anything is saved.
     */
    public void changeTipoArquivo(Long idArquivo, Long idTipoArquivo) {
        TipoCadastroGeralImagem tipoArquivoImagem = tipoCadastroGeralImagemRepository.findOne(idTipoArquivo);
        CadastroGeralImagem cadastroGeralImagem = Optional.ofNullable(cadastroGeralImagemRepository.findOne(idArquivo))
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado arquivo com o id %d", idArquivo)));
        cadastroGeralImagem.setTipoArquivo(tipoArquivoImagem);
        cadastroGeralImagemRepository.save(cadastroGeralImagem);
    }

    /**
     * Both URL methods resolve the stored file by id and pass its full path and name to the
     * storage client. They differ only in the download versus display endpoint.
     */
    public String getUrlArquivoDownload(Long idArquivo) {
        ArquivoDTO dto = getArquivoFromUnicoById(idArquivo);
        return arquivoStorageFeignClient.getUrlDownload(dto.getFullPath(), dto.getNome()).getUrlAssinada();
    }

    public String getUrlArquivoDisplay(Long idArquivo) {
        ArquivoDTO dto = getArquivoFromUnicoById(idArquivo);
        return arquivoStorageFeignClient.getUrlDisplay(dto.getFullPath(), dto.getNome()).getUrlAssinada();
    }

    /**
     * Turns a null answer from the storage client into a validation exception, so the URL methods
     * never dereference a missing DTO.
     */
    private ArquivoDTO getArquivoFromUnicoById(Long idArquivo) {
        return Optional.ofNullable(arquivoStorageFeignClient.findOne(idArquivo))
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado arquivo no Unico com o id %d", idArquivo)));
    }

    /**
     * Builds the metadata for the remote store with the fixed type OUTROS and the module constant.
     * Each run of whitespace in the original name becomes a single underscore, so "nota  fiscal
     * 1.pdf" becomes "nota_fiscal_1.pdf". A null name stays null.
     */
    private ArquivoDTO buildArquivoDTO(MultipartFile file) {
        return ArquivoDTO.builder()
                .usuario(SecurityUtils.getUserId())
                .tipo(TipoArquivoEnum.OUTROS)
                .modulo(Modulo.OXY_TRIBUTOS)
                .mimeType(file.getContentType())
                .nome(Optional.ofNullable(file.getOriginalFilename())
                        .map(s -> s.replaceAll("\\s+", "_"))
                        .orElse(null))
                .build();
    }

    /**
     * An unknown registration id becomes a validation exception carrying the id.
     */
    private CadastroGeral getCadastroGeralById(Long idCadastroGeral) {
        return cadastroGeralRepository.findById(idCadastroGeral)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado cadastro geral com id %d", idCadastroGeral)));
    }

    private CadastroGeralImagem buildCadastroGeralImagem(MultipartFile file,
                                                         TipoCadastroGeralImagem tipoArquivo,
                                                         CadastroGeral cadastroGeral,
                                                         String usuario,
                                                         ArquivoDTO arquivoDTO) {
        // Only the stored file's id is taken from the DTO. The other local fields come from the
        // multipart file, the type, the registration and the user.
        return CadastroGeralImagem.from(file, tipoArquivo, cadastroGeral, usuario, arquivoDTO.getId());
    }
}
