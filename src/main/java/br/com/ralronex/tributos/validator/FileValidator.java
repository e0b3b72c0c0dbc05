/*
 * A Bean Validation check for MultipartFile values annotated with @ValidFile. initialize copies
 * the annotation's expected MIME type and optional extension. isValid accepts a file only if its
 * declared content type equals that MIME type exactly and, when extension checking is on, its
 * file-name extension matches too.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.tributos.annotation.ValidFile;

import java.util.Objects;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.web.multipart.MultipartFile;

public class FileValidator implements ConstraintValidator<ValidFile, MultipartFile> {

    private String mimeType;

    private boolean checkExtension;

    private String expectedExtension;

    @Override
    public void initialize(ValidFile constraintAnnotation) {
        mimeType = constraintAnnotation.mimeType();
        checkExtension = constraintAnnotation.checkExtension();
        expectedExtension = constraintAnnotation.expectedExtension();
    }

    @Override
    public boolean isValid(MultipartFile multipartFile, ConstraintValidatorContext context) {
        var result = true;
        // A null file passes this check.
        if (Objects.nonNull(multipartFile)) {
            final String contentType = multipartFile.getContentType();

            String extension = "";
            if (checkExtension) {
                extension = extractExtension(multipartFile);
            }

            if (Objects.isNull(contentType) || !isSupportedContentType(contentType, mimeType)
                    || (checkExtension && !isExpectedExtension(extension, expectedExtension))) {
                result = false;
            }
        }
        return result;
    }

    private boolean isSupportedContentType(String contentType, String fileContentType) {
        // The match is exact and case-sensitive: "application/xml; charset=UTF-8" does not equal
        // "application/xml".
        return contentType.equals(fileContentType);
    }

    private String extractExtension(MultipartFile file) {
        // A null original filename throws NullPointerException instead of returning false. The
        // text after the last dot is taken, so "nota.tar.gz" gives "gz" and "nota" gives "".
        String fileName = Objects.requireNonNull(file.getOriginalFilename());

        int index = fileName.lastIndexOf(".");

        if (index >= 0) {
            return fileName.substring(index + 1);
        }

        return "";
    }

    private boolean isExpectedExtension(final String extensionValue, final String extensionExpected) {
        // Case-sensitive, so "XML" does not match "xml".
        return extensionValue.equals(extensionExpected);
    }
}
