/*
 * A Spring FactoryBean that builds the one Jackson ObjectMapper used for this model. It writes
 * dates as text, ignores unknown input properties and omits null values. It also attaches each
 * mixin in this package, and several from the common model, to its target type. The mixins shape
 * JSON without touching the model classes: they break parent/child cycles, hide back-links, choose
 * concrete classes for interfaces, and add "_type" markers and constructor parameter names for
 * batch results. All configuration happens inside getObject, before the mapper is returned.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.taldetec.ionreporter.common.services.model.BamSpecimenFileMixin;
import com.taldetec.ionreporter.common.services.model.BatchUserErrorFileMixin;
import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.DirectoryMixin;
import com.taldetec.ionreporter.common.services.model.DirectoryTree;
import com.taldetec.ionreporter.common.services.model.DirectoryTreeMixin;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.FileMixin;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.common.services.model.SpecimenFileMixin;
import com.taldetec.ionreporter.common.services.model.SpecimenReportFileMixin;
import com.taldetec.ionreporter.common.services.model.SystemServiceLogMixin;
import com.taldetec.ionreporter.common.services.model.SystemServicesLogMixin;
import com.taldetec.ionreporter.common.services.model.VcfSpecimenFileMixin;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.mgc.services.model.BatchUserErrorFile;
import com.taldetec.ionreporter.mgc.services.model.BatchUserFile;
import com.taldetec.ionreporter.mgc.services.model.Comment;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm;
import com.taldetec.ionreporter.mgc.services.model.Department;
import com.taldetec.ionreporter.mgc.services.model.Organization;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute;
import com.taldetec.ionreporter.mgc.services.model.SpecimenMetaData;
import com.taldetec.ionreporter.mgc.services.model.SpecimenReportFile;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.services.security.sso.model.SSOUser;
import com.taldetec.ionreporter.system.services.model.SystemServiceLog;
import com.taldetec.ionreporter.system.services.model.SystemServicesLog;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BamSpecimenFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.validation.Errors;

public class MGCJacksonObjectMapperFactory implements FactoryBean<ObjectMapper> {

    /**
     * Builds a fresh mapper on each call; isSingleton returning true lets Spring cache the first
     * one. Mixins are added before the mapper is handed out, because Jackson caches serializers
     * per type and later mixins might not take effect.
     */
    @Override
    public ObjectMapper getObject() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Joda dates are then written as ISO-8601 text instead of numeric epoch milliseconds.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // JSON properties with no matching field or setter are skipped instead of failing the
        // whole read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        
        // Teaches the mapper to read and write Joda-Time types such as DateTime, which StubComment
        // uses for its timestamps.
        mapper.registerModule(new JodaModule());
        addMixinAnnotations(mapper);
        // Null-valued properties are left out of the output entirely, so a reader cannot tell null
        // from absent.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        return mapper;
    }

    private void addMixinAnnotations(ObjectMapper mapper) {
        // Replaces the default checker so that private fields of any visibility are serialized and
        // deserialized, even without getters; other detection rules keep their defaults. Per-class
        // @JsonAutoDetect on SpecimenMixin, ErrorsMixin and ControlledVocabularyTermMixin narrows
        // this for those types.
        mapper.setVisibilityChecker(VisibilityChecker.Std.defaultInstance().withFieldVisibility(JsonAutoDetect.Visibility.ANY));
        
        // SpecimenMixin turns field detection back off for Specimen, and the attribute and
        // metadata mixins hide their link back to the specimen.
        mapper.addMixInAnnotations(Specimen.class, SpecimenMixin.class);
        mapper.addMixInAnnotations(SpecimenAttribute.class, SpecimenAttributeMixin.class);
        
        // Organization keeps its departments while each department drops its parent, so the pair
        // serializes in one direction only.
        mapper.addMixInAnnotations(Organization.class, OrganizationMixin.class);
        mapper.addMixInAnnotations(Department.class, DepartmentMixin.class);
        
        mapper.addMixInAnnotations(SSOUser.class, SSOUserMixin.class);
        mapper.addMixInAnnotations(User.class, UserMixin.class);
        
        // These two must be registered together: the managed and back references only resolve as a
        // pair.
        mapper.addMixInAnnotations(ControlledVocabularyTerm.class, ControlledVocabularyTermMixin.class);
        mapper.addMixInAnnotations(ControlledVocabulary.class, ControlledVocabularyMixin.class);
        
        mapper.addMixInAnnotations(SpecimenFile.class, SpecimenFileMixin.class);
        mapper.addMixInAnnotations(File.class, FileMixin.class);
        mapper.addMixInAnnotations(VcfSpecimenFile.class, VcfSpecimenFileMixin.class);
        mapper.addMixInAnnotations(BamSpecimenFile.class, BamSpecimenFileMixin.class);
        
        mapper.addMixInAnnotations(Errors.class, ErrorsMixin.class);
        
        mapper.addMixInAnnotations(SpecimenMetaData.class, SpecimenMetaDataMixin.class);
        
        mapper.addMixInAnnotations(Directory.class, DirectoryMixin.class);
        mapper.addMixInAnnotations(DirectoryTree.class, DirectoryTreeMixin.class);
        
        mapper.addMixInAnnotations(UsernamePasswordCredentials.class, UsernamePasswordCredentialsMixin.class);
        
        mapper.addMixInAnnotations(SpecimenReportFile.class, SpecimenReportFileMixin.class);
        
        // Any JSON read as a Comment is built as a StubComment.
        mapper.addMixInAnnotations(Comment.class, CommentMixin.class);
        
        mapper.addMixInAnnotations(SystemServiceLog.class, SystemServiceLogMixin.class);
        mapper.addMixInAnnotations(SystemServicesLog.class, SystemServicesLogMixin.class);

        // Batch upload types: user files carry a "_type" name, the result list is named "results",
        // item results get constructor parameter names, and errors carry a minimal class name.
        mapper.addMixInAnnotations(BatchUserFile.class, BatchUserFileMixin.class);
        mapper.addMixInAnnotations(BatchUserErrorFile.class, BatchUserErrorFileMixin.class);
        mapper.addMixInAnnotations(BatchResult.class, BatchResultMixin.class);
        mapper.addMixInAnnotations(BatchResult.ItemResult.class, ItemResultMixin.class);
        mapper.addMixInAnnotations(BatchResult.ItemSuccessfulResult.class, ItemSuccessfulResultMixin.class);
        mapper.addMixInAnnotations(BatchResult.ItemFailedResult.class, ItemFailedResultMixin.class);
        mapper.addMixInAnnotations(BatchResult.Error.class, BatchResultErrorMixin.class);
    }

    /**
     * Lets Spring learn the product type before getObject is called.
     */
    public Class<?> getObjectType() {
        return ObjectMapper.class;
    }

    /**
     * Spring calls getObject once and shares that mapper with every bean that needs it.
     */
    public boolean isSingleton() {
        return true;
    }
    
}
